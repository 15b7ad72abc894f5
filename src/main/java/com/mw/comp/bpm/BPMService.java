package com.mw.comp.bpm;

import com.ml.comp.core.AllowMethodUnimplement;
import com.mw.comp.bpm.runtime.process.Process;

import java.io.Serializable;
import java.util.Map;

/**
 * 业务流程管理引擎接口
 */
public interface BPMService extends BPMEngineService,AllowMethodUnimplement {
	/**
	 * 设置系统名称
	 */
	public void setSystemName(String val);
	/**
	 * 获取系统名称
	 * 
	 * @return
	 */
	public String getSystemName();
	/**
	 * 设置流程模型对象,提供所有流程定义设置与读取
	 * 
	 * @param ms
	 */
	public void setModelService(BPMModelService ms);
	/**
	 * 获取流程模型对象,提供所有流程定义设置与读取
	 * 
	 * @return
	 */
	public BPMModelService getModelService();
	/**
	 * 设置任务事件监听接口
	 * 
	 * @param ext
	 */
	public void setTaskExtension(BPMTaskExtension ext);
	/**
	 * 设置流程事件监听接口
	 * 
	 * @param ext
	 */
	public void setProcessExtension(BPMProcessExtension ext);
    /**
     * 设置表达式对象，提供全局表达式分析
     * @param val
     */
    public void setExpressionService(BPMExpressionService val);
    /**
     * 启动整个流程系统，要求进入轮询状态
     * @return
     */
    public boolean startService() throws Exception;
    /**
     * 停止整个流程系统，要求进入停止状态
     * @return
     */
    public boolean stopService();
    /**
     * 启动流程事件
     * @param defId
     * @return
     */
    public Process startProcess(String defId, Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables) throws Exception;
    /**
     * 启动流程事件
     * @param defId
     * @param entId
     * @return
     */
    public Process startProcess(String defId, String entId, Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables) throws Exception;
    /**
     * 取消流程事件，执行完毕流程状态变成“已取消”,事件被成功监听将返回true
     * @param procId
     * @return
     */
    public boolean cancelProcess(String procId) throws Exception;
    /**
     * 停止流程事件，执行完毕流程状态变成“已停止”,事件被成功监听将返回true
     * @param procId
     * @return
     */
    public boolean stopProcess(String procId) throws Exception;
	/**
	 * 启动虚拟流程事件
	 * @param defId
	 * @return
	 */
	public Process startVirtualProcess(String defId, Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables) throws Exception;
	/**
	 * 启动虚拟流程事件
	 * @param defId
	 * @param entId
	 * @return
	 */
	public Process startVirtualProcess(String defId, String entId, Map<String, Serializable> processVariables, Map<String, Serializable> taskVariables) throws Exception;
}
