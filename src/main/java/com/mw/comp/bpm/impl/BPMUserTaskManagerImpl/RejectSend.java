/*
 * Rejects a task that was produced by a send: finds the runtime user task and its execution,
 * stores the call arguments under "$$arguments" in executionScopeParams, publishes those variables
 * via ThreadCache, and cancels the execution. It returns true, or throws when the task or
 * execution is missing or the cancel fails.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;

public class RejectSend extends BPMUserTaskManagerCmd {
	private Map executionScopeParams;
	private Map<String,Object> arguments = new HashMap<String,Object>();
	public RejectSend(String taskId,Map executionScopeParams) {
		this.taskId = taskId;
		this.executionScopeParams = executionScopeParams;
	}

	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if(task == null) {
			throw new Exception("要退回的发送任务不存在.");
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if(execution == null) {
			throw new Exception("要退回的发送任务执行实例不存在.");
		}
   		// The map is stored by reference, so taskId added on the next line is still visible
   		// through "$$arguments".
   		executionScopeParams.put("$$arguments",arguments);
    	arguments.put("taskId", taskId);
		ThreadCache.setVariables(executionScopeParams);
		if(!getBPMTaskService().cancel(execution.getId())) {
			throw new Exception("退回失败!");
		}
		return true;
	}
	
}
