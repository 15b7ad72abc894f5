/*
 * Sends a user task onward by creating a MultipleTask from its execution, either using only config
 * or toward toActivityId, optionally as a new process. The new task is marked dynamic and records
 * its creator, the source task id, the execution variables, the send attributes and whether active
 * work is cancelled on completion. It is then saved, and its id is returned. The shorter
 * constructors default cancelActiveWhenComplete to true and newProcess to false.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;

import java.util.HashMap;
import java.util.Map;

public class Send extends BPMUserTaskManagerCmd {
	
	private String toActivityId;
	private String config;
	/**
	 * Passed to setCancelBelong on the created task.
	 */
	private boolean cancelActiveWhenComplete;
	private boolean newProcess;
	private Map executionScopeParams;
	private Map sendScopeParams;
	private Map<String,Object> arguments = new HashMap<String,Object>();
	
	public Send(String taskId,String config,Map executionScopeParams,Map sendScopeParams) {
		this.taskId = taskId;
		this.toActivityId = null;
		this.cancelActiveWhenComplete = true;
		this.newProcess = false;
		this.config = config;
		this.executionScopeParams = executionScopeParams;
		this.sendScopeParams = sendScopeParams;
	}
	
	public Send(String taskId,String toActivityId,String config,Map executionScopeParams,Map sendScopeParams) {
		this.taskId = taskId;
		this.toActivityId = toActivityId;
		this.cancelActiveWhenComplete = true;
		this.newProcess = false;
		this.config = config;
		this.executionScopeParams = executionScopeParams;
		this.sendScopeParams = sendScopeParams;
	}

	public Send(String taskId,String toActivityId,boolean newProcess,String config,Map executionScopeParams,Map sendScopeParams) {
		this.taskId = taskId;
		this.toActivityId = toActivityId;
		this.cancelActiveWhenComplete = true;
		this.newProcess = newProcess;
		this.config = config;
		this.executionScopeParams = executionScopeParams;
		this.sendScopeParams = sendScopeParams;
	}
	
	public Send(String taskId,String toActivityId,boolean newProcess,boolean cancelActiveWhenComplete,String config,Map executionScopeParams,Map sendScopeParams) {
		this.taskId = taskId;
		this.toActivityId = toActivityId;
		this.cancelActiveWhenComplete = cancelActiveWhenComplete;
		this.newProcess = newProcess;
		this.config = config;
		this.executionScopeParams = executionScopeParams;
		this.sendScopeParams = sendScopeParams;
	}

	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if(task == null) {
			throw new Exception("要发送的任务不存在.");
		}
		// Tasks in either of these two statuses cannot be sent and raise a ServiceException naming
		// the status.
		if("已撤办".equals(task.getStatus()) || "被取回".equals(task.getStatus())) {
			throw new ServiceException("任务" + task.getStatus());
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if(execution == null) {
			throw new Exception("要发送的任务执行实例不存在.");
		}
   		// The arguments map is stored by reference, so the entries added after this put are
   		// visible under "$$arguments".
   		executionScopeParams.put("$$arguments",arguments);
    	arguments.put("taskId", taskId);
    	arguments.put("toActivityId", toActivityId);
    	arguments.put("config", config);
		ThreadCache.setVariables(executionScopeParams);
		// sendScopeParams is merged only after the variables are published; the merged map later
		// becomes the task's dynamic variables.
		executionScopeParams.putAll(sendScopeParams);
		MultipleTask multipleTask = null;
		// A null toActivityId selects the overload that has no target activity and no newProcess
		// flag.
		if(toActivityId == null) {
			multipleTask = getBPMTaskService().createMultipleTask(task.getExecutionId(), config);
		}
		if(toActivityId != null) {
			multipleTask = getBPMTaskService().createMultipleTask(task.getExecutionId(),toActivityId,newProcess,config);
		}
		if(multipleTask == null) {
			throw new Exception("创建发送任务失败!");
		}
		// The creator fields come from the "$sendCreator" and "$sendCreatorId" entries of
		// sendScopeParams; a non-String value fails the cast.
		multipleTask.setCreator((String)sendScopeParams.get("$sendCreator"));
		multipleTask.setCreatorId((String)sendScopeParams.get("$sendCreatorId"));
		multipleTask.setDynamic(true);
		multipleTask.setDynamicUserTaskId(taskId);
		multipleTask.setDynamicVariables(executionScopeParams);
		multipleTask.setAttributes(sendScopeParams);
		multipleTask.setCancelBelong(cancelActiveWhenComplete);
		// Nothing is returned unless save succeeds, so callers only get the id of a stored task.
		if(!multipleTask.save()) {
			throw new Exception("保持发送任务失败!");
		}
		return multipleTask.getId();
	}
	
	public static void main(String[] args) {
		System.out.println(Send.class.getName());
	}

}
