package com.mw.comp.bpm;

import com.mw.comp.bpm.rt.ProcessEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 运行时流程管理接口
 */
public interface BPMRuntimeManager extends BPMEngineService {
	/**
	 * 根据流程定义ID启动流程
	 * @param id
	 * @return
	 */
	public ProcessEntity startProcess(String id,Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables, Map<String, Serializable> attributes,String businessId, String context);
	/**
	 * 根据流程定义ID启动流程
	 * @param id
	 * @return
	 */
	public ProcessEntity startProcess(String id, String type,Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables, Map<String, Serializable> attributes,String businessId, String context);
	/**
	 * 根据ID获取流程实体
	 * @param id
	 * @return
	 */
	public ProcessEntity getProcessEntity(String id);
	/**
	 * 列出运行时流程实例
	 * @param params
	 * @return
	 */
	public Object listProcess(Map params);
	/**
	 * 查看流程运行状态
	 * @param id
	 * @return
	 */
	public List<Map> getProcessRunningInfo(String id);
	/**
	 * 挂起流程
	 * @param id
	 * @return
	 */
	public boolean suspendProcess(String id, Map processVariables);
	/**
	 * 恢复流程
	 * @param id
	 * @return
	 */
	public boolean restoreProcess(String id, Map processVariables);
	/**
	 * 终止流程
	 * @param id
	 * @return
	 */
	public boolean terminateProcess(String id, Map processVariables);
	/**
	 * 删除流程
	 * @param id
	 * @return
	 */
	public boolean deleteProcess(String id, Map processVariables);
	/**
	 * 删除流程
	 * @param id
	 * @return
	 */
	public int deleteProcessByDefinition(String id, Map processVariables);
	/**
	 * 删除流程
	 * @param type
	 * @return
	 */
	public int deleteProcessByType(String type, Map processVariables);
	/**
	 * 删除流程
	 * @param type
	 * @param version
	 * @return
	 */
	public int deleteProcessByTypeVersion(String type, int version, Map processVariables);
	/**
	 * 删除流程
	 * @param businessId
	 * @return
	 */
	public int deleteProcessByBusiness(String businessId, Map processVariables);
	/**
	 * 更改流程定义ID
	 * @param processId
	 * @param definitionId
	 * @return
	 */
	public boolean updateProcessDefinitionId(String processId, String definitionId) throws Exception;
}
