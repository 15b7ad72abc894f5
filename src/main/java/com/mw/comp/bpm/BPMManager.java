package com.mw.comp.bpm;

import java.util.Map;

/**
 * 流程管理接口
 */
public interface BPMManager extends BPMEngineService {
    /**
     * 获取流程定义
     * @param type
     * @return
     */
    public ProcessDefinition getProcessDefinition(String type);
    /**
     * This overload is keyed by ID rather than type. The refresh flag asks for a fresh load
     * instead of the cached copy; updateCachedProcessDefinition keeps that cache current.
     */
    public ProcessDefinition getProcessDefinition(String id, boolean refresh);
    /**
     * 根据流程类型获取最新版本流程定义
     * @param type
     * @return
     */
    public ProcessDefinition getNewestVersionProcessDefinition(String type);
    /**
     * Fetches one specific version. getNewestVersionProcessDefinition gives the newest one for a
     * type.
     */
    public ProcessDefinition getProcessDefinition(String id, int version);
    /**
     * 获取流程定义数据
     * @param id
     * @return
     */
    public Map getProcessDefinitionData(String id);
    /**
     * 列出流程定义
     * @param params
     * @return
     */
	public Object listProcessDefinition(Map params);
    /**
     * 保存流程模型
     * @param params
     * @return
     */
	public Object saveProcessDefinition(Map params, String defId);
    /**
     * 删除流程模型
     * @param list
     * @return
     */
	public int deleteProcessDefinition(String[] list);
    /**
     * 卸载流程模型
     * @param list
     * @return
     */
	public int unloadProcessDefinition(String[] list);
    /**
     * 发布流程模型
     * @param list
     * @param version
     * @return
     */
    public boolean publishProcessDefinition(String[] list, String version);
    /**
     * 获取流程活动定义
     * @param type
     * @return
     */
    public ActivityType getActivityType(String type);
    /**
     * Same refresh flag as for process definitions. updateCachedActivityType and
     * deleteCachedActivityType keep this cache in step after edits.
     */
    public ActivityType getActivityType(String type, boolean refresh);
    /**
     * 更新流程活动定义缓存
     * @param type
     */
    public void updateCachedActivityType(String type);
    /**
     * 删除流程活动定义缓存
     * @param type
     */
    public void deleteCachedActivityType(String type);
    /**
     * 更新流程定义缓存
     * @param id
     */
    public void updateCachedProcessDefinition(String id);
    /**
     * 删除流程定义缓存
     * @param id
     */
    public void deleteCachedProcessDefinition(String id);
}
