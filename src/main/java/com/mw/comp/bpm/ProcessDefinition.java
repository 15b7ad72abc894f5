package com.mw.comp.bpm;

import java.util.List;

/**
 * 流程定义
 */
public interface ProcessDefinition extends Definition {
	/**
	 * 流程ID
	 * @return
	 */
	public String getId();
	/**
	 * 流程名称
	 * @return
	 */
	public String getName();
	
	/**
	 * Type groups versions of one process. getNewestVersionProcessDefinition in BPMManager picks
	 * the newest within a type.
	 */
	public String getType();
	
	public String getCategory();

	/**
	 * Primitive int here, whereas ProcessDefinitionModel.getVersion returns Integer and can be
	 * null.
	 */
	public int getVersion();
	
	public String getBusinessIdKey();
	
	public String getBusinessNameKey();
	/**
	 * 流程属性
	 * @return
	 */
	public List<Attribute> getAttributes();
	/**
	 * Redeclared from Definition with the same contract.
	 */
	public Attribute getAttribute(String name);
	public Object getAttributeValue(String name);
	/**
	 * 获取流程活动列表
	 * @return
	 */
	public List<Activity> getActivities();
	/**
	 * 获取流程活动
	 * @return
	 */
	public Activity getActivity(String id);
	/**
	 * 获取流程连接线列表
	 * @return
	 */
	public List<SequenceFlow> getSequenceFlows();
	/**
	 * 获取流程连接线
	 * @return
	 */
	public SequenceFlow getSequenceFlow(String id);
	/**
	 * 获取初始活动
	 * @return
	 */
	public Activity getStartActivity();
	/**
	 * 获取可运行ProcessDefinition
	 * @return
	 */
	public ProcessDefinition toRuntime();
	/**
	 * 获取可序列化ProcessDefinition
	 * @return
	 */
	public ProcessDefinition toSerializable();
	/**
	 * 获取流程定义类库来源
	 * @return
	 */
	public String getProcessLibId();
}
