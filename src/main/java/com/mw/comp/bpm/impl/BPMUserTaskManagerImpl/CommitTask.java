/*
 * Completes a user task. It exposes the task id and the chosen flow to ThreadCache as $$arguments
 * and marks the action as commit. It then optionally redirects the execution to that flow's
 * destination node, applies the process-scope params and commits the execution through
 * BPMTaskService. A missing task or execution, or a failed commit, throws; a failed redirect or
 * failed param setting returns false.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.SequenceFlow;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.utils.xt;

import java.util.HashMap;
import java.util.Map;

public class CommitTask extends BPMUserTaskManagerCmd{
	private String outgoingSequenceFlowId;
	private Map executionScopeParams, processScopeParams;
	private Map<String, Object> arguments = new HashMap<String, Object>();
	
	public CommitTask(String taskId, Map executionScopeParams, Map processScopeParams){
		this.taskId = taskId;
		this.executionScopeParams = executionScopeParams;
		this.processScopeParams = processScopeParams;
	}
	
	public CommitTask(String taskId, String outgoingSequenceFlowId, Map executionScopeParams, Map processScopeParams){
		this.taskId = taskId;
		this.outgoingSequenceFlowId = outgoingSequenceFlowId;
		this.executionScopeParams = executionScopeParams;
		this.processScopeParams = processScopeParams;
	}

	public Object run() throws Exception{
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if (task == null){
			throw new Exception("要提交的任务不存在.");
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if (execution == null){
			throw new Exception("要提交的任务执行实例不存在.");
		}
		
		// executionScopeParams must be non-null and accept puts. arguments is stored by reference,
		// so the two puts below are visible through it.
		executionScopeParams.put("$$arguments", arguments);
		arguments.put("taskId", taskId);
		// The raw flow id is recorded here, possibly null, before xt.vs normalises it.
		arguments.put("outgoingSequenceFlowId", outgoingSequenceFlowId);
		ThreadCache.setVariables(executionScopeParams);
		
		ThreadCache.setAction("commit");
		
		outgoingSequenceFlowId = xt.vs(outgoingSequenceFlowId);
		// An empty result after xt.vs means no flow was chosen, and the execution is not
		// redirected.
		if (outgoingSequenceFlowId.length() > 0){
			ProcessDefinition pd = getBPMManager().getProcessDefinition(task.getProcessDefId());
			SequenceFlow sf = pd.getSequenceFlow(outgoingSequenceFlowId);
			// The flow's destination node is passed to specifyExecute with null identities. A
			// false result returns before any params are set.
			if (!execution.specifyExecute(sf.getDestination().getId(), null)){
				return false;
			}
		}
		
		if (!execution.setParams(processScopeParams)){
			return false;
		}
		
		// Unlike the earlier false returns, a failed commit throws ServiceException, so execute
		// skips its ThreadCache commit.
		if (!getBPMTaskService().commit(task.getExecutionId())){
			throw new ServiceException("完成任务失败.");
		}else{
			return true;
		}
	}
}
