package com.mw.comp.bpm;

import java.util.List;

/**
 * 连接线
 */
public interface SequenceFlow extends Definition {
	/**
	 * 获取链节ID
	 * @return
	 */
	public String getId();
	/**
	 * 获取链节名称
	 * @return
	 */
	public String getName();
	/**
	 * 连接线类型
	 * 
	 * 01:Simple                       顺序流信息
	 * 02:Exception                    异常流信息 
	 * 03:Time                         时间流信息 
	 * 04:Conditional                  条件流信息
	 * 05:EventBased                   事件流信息
	 * 06:ImmediateInstantiation		立即流信息
	 * 07:EventInstantiation		    事件实例化
	 * 08:Join                         结合流信息
	 * 09:Fork                         并行开始信息
	 * 10:WaitFork                         并行等待信息
	 * 11:WaitInstantiation	实例化等待
	 */
	public String getType();
	/**
	 * 获取来源ID
	 * @return
	 */
	public String getSourceId();
	/**
	 * 获取来源活动
	 * @return
	 */
	public Activity getSource();
	/**
	 * 获取目标ID
	 * @return
	 */
	public String getDestinationId();
	/**
	 * 获取目标活动
	 * @return
	 */
	public Activity getDestination();
	/**
	 * 获取过程从来源节点转向目标节点的条件
	 * @return
	 */
	public String getCondition();
	/**
	 * 获取连接线优先级
	 * @return
	 */
	public int getSn();
	/**
	 * 是否为并行开始节点
	 * @return
	 */
	public boolean isFork();
	/**
	 * 是否为并行等待节点
	 * @return
	 */
	public boolean isWaitFork();
	/**
	 * 获取属性
	 * @return
	 */
	public List<Attribute> getAttributes();
	/**
	 * 获取属性
	 * @return
	 */
	public Attribute getAttribute(String name);
	/**
	 * 获取属性值
	 * @return
	 */
	public Object getAttributeValue(String name);
	/**
	 * 获取流程
	 * @return
	 */
	public ProcessDefinition getProcessDefinition();
}
