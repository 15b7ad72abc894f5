package com.mw.comp.bpm;

import java.util.List;

/**
 * A node within a process definition. Being a Definition, it also carries attributes, a
 * description and a last-modified time. Its type and the type's ID are exposed separately.
 */
public interface Activity extends Definition {
	/**
	 * 获取活动ID
	 * @return
	 */
	public String getId();
	/**
	 * The display name. Lookups such as getActivity on ProcessDefinition take the ID, not this
	 * name.
	 */
	public String getName();
	/**
	 * 获取活动上下文ID
	 * @return
	 */
	public String getContextId();
	/**
	 * 获取活动类型
	 * @return
	 */
	public ActivityType getType();
	/**
	 * 获取活动类型ID
	 * @return
	 */
	public String getTypeId();
	/**
	 * 获取活动实例属性
	 * @return
	 */
	public List<Attribute> getAttributes();
	/**
	 * 获取活动实例属性
	 * @param name
	 * @return
	 */
	public Attribute getAttribute(String name);
	/**
	 * 获取活动实例属性值
	 * @param name
	 * @return
	 */
	public Object getAttributeValue(String name);
	/**
	 * 获取流入连接线
	 * @return
	 */
	public List<SequenceFlow> getIncomingSequenceFlow();
	/**
	 * 获取流出连接线
	 * @return
	 */
	public List<SequenceFlow> getOutgoingSequenceFlow();
	/**
	 * 获取流程
	 * @return
	 */
	public ProcessDefinition getProcessDefinition();
	/**
	 * 设置活动类型
	 * @param type
	 */
	public void setType(ActivityType type);
}
