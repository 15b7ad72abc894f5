/*
 * Rejects a user task back to another task. If the execution or any ancestor is dynamic, the work
 * is handed to impl.rejectSend. Otherwise the target task's execution is recorded on the
 * execution, the variables and the "reject" action are set on ThreadCache, and the execution is
 * committed. It returns false when the target task is missing or setReject2TaskIds refuses, and
 * throws when the task or execution is missing or the commit fails.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;

public class RejectTask extends BPMUserTaskManagerCmd {
	private String toTaskId;
	private Map executionScopeParams;
	private Map<String,Object> arguments = new HashMap<String,Object>();
	public RejectTask(String taskId,String toTaskId,Map executionScopeParams) {
		this.taskId = taskId;
		this.toTaskId = toTaskId;
		this.executionScopeParams = executionScopeParams;
	}

	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if(task == null) {
			throw new Exception("要退回的任务不存在.");
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if(execution == null) {
			throw new Exception("要退回的任务执行实例不存在.");
		}
		if(isBySend(execution)) {
			return impl.rejectSend(taskId, executionScopeParams);
		}
		BpmRtUserTask toTask = ThreadCache.getUserTaskById(toTaskId);
		if(toTask == null) {
			return false;
		}
		executionScopeParams.put("$$arguments",arguments);
		arguments.put("taskId", taskId);
		arguments.put("toTaskId", toTaskId);
		// Variables and action are set before the commit so the commit runs with them.
		ThreadCache.setVariables(executionScopeParams);
		ThreadCache.setAction("reject");
		if(!execution.setReject2TaskIds(toTask.getExecutionId())) {
			return false;
		}
		if(!getBPMTaskService().commit(task.getExecutionId())) {
			throw new Exception("退回任务失败.");
		}
		return true;
	}
	
	/**
	 * Walks up through getParentTask while a pid exists, so a task nested under a dynamic parent
	 * counts as sent; a root that is not dynamic ends the walk with false.
	 */
	protected boolean isBySend(Task execution) {
		if(execution.isDynamic()) {
			return true;
		}
		if(execution.getPid() != null) {
			return isBySend(execution.getParentTask());
		}
		return false;
	}
	
}
