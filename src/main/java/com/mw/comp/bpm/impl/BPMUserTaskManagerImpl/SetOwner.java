/*
 * Changes the owner of a runtime user task, wrapped in beforeOwnerChange and afterOwnerChange
 * events on its execution. A failing before-event throws before anything changes. A failing
 * after-event throws after the new owner is already saved.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

public class SetOwner extends BPMUserTaskManagerCmd {
	private String ownerId;
	private String owner;

	public SetOwner(String taskId,String ownerId,String owner) {
		this.taskId = taskId;
		this.ownerId = ownerId;
		this.owner = owner;
	}

	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if(task == null) {
			throw new Exception("要设置拥有者的任务不存在.");
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if(execution == null) {
			throw new Exception("要设置拥有者的任务执行实例不存在.");
		}
		if(!execution.fireEvent("beforeOwnerChange")) {
			throw new Exception("设置拥有者事件前处理失败.");
		}
		task.setOwnerId(ownerId);
		task.setOwner(owner);
		// Saved before the after-event so handlers receive the updated task.
		task.save();
		if(!execution.fireEvent("afterOwnerChange",task)) {
			throw new Exception("设置拥有者事件后处理失败.");
		}
		return true;
	}
	
}
