/*
 * Claims a user task for an assignee. It fires beforeClaim, stores the assignee and the claim time
 * and saves the task, then fires afterClaim. In between, deleteUserTaskIdentity runs for the task
 * id when ThreadCache.removeToSaveUserTaskIds returns null. A missing task or execution, or a
 * failed event, throws.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;

public class ClaimTask extends BPMUserTaskManagerCmd{
	private String assigneeId;
	private String assigneeName;

	public ClaimTask(String taskId, String assigneeId, String assigneeName){
		this.taskId = taskId;
		this.assigneeId = assigneeId;
		this.assigneeName = assigneeName;
	}

	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if (task == null){
			throw new Exception("要签收的任务不存在.");
		}
		// A task that already has an assignee returns true without firing events or changing the
		// assignee, even for a different claimant.
		if (task.getAssigneeId() != null){
			return true;
		}
		
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if (execution == null){
			throw new Exception("要签收的任务执行实例不存在.");
		}
		
		if (!execution.fireEvent("beforeClaim")){
			throw new Exception("签收任务前事件失败.");
		}
		
		task.setAssignee(assigneeName);
		task.setAssigneeId(assigneeId);
		task.setClaimTime(currentTime());
		task.save();
		
		Map params = new HashMap();
		params.put("taskId", taskId);
		if (ThreadCache.removeToSaveUserTaskIds(taskId) == null){
			deleteUserTaskIdentity(params, true);
		}
		
		// This throw comes after task.save(), and it makes execute skip its ThreadCache commit.
		if (!execution.fireEvent("afterClaim", task)){
			throw new Exception("签收任务后事件失败.");
		}
		
		return true;
	}
}
