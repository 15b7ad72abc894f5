/*
 * Runs one user action on a task. commit, transfer, cancel and take share one sequence: check the
 * status, fire a before event and the action event, set a transitional status and save, hand the
 * task to a Manager, then finish in after, which fires the matching after event and saves the task
 * and the managed object. The Manager is built once per command, a TaskManager when the task's
 * parent is found in ThreadCache and otherwise a ProcessManager, under a per-id lock. reject only
 * fires its event and saves.
 */
package com.mw.comp.bpm.command;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.lock.Locks;
import com.mw.comp.bpm.manage.Manager;
import com.mw.comp.bpm.manage.ProcessManager;
import com.mw.comp.bpm.manage.TaskManager;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.concurrent.locks.Lock;

/**
 * <p>
 * 运行任务操作命令
 */
public class TaskCommand extends BPMServiceManager {
	private Manager manager = null;
	private Task execution = null;

	public TaskCommand(Task execution) {
		this.execution = execution;
	}
	
	/**
	 * Static, so every TaskCommand shares one lock per id and manager construction for the same
	 * process or parent task is serialized across threads.
	 */
	protected static Locks locks = new Locks();
	
	protected Lock getLock(String processId) {
		return locks.getLock(processId);
	}	

	protected Manager getManager(String action) {
		
		// The first action fixes the manager; later calls with another action return the same
		// instance.
		if(manager != null) {
			return manager;
		}
		
		if(execution.getPid() != null) {
			Task pexecution = ThreadCache.getExecution(execution.getPid());
			if (pexecution == null) {
				// There is no fallback to ProcessManager here: a parent id whose task is not
				// cached yields null.
				return null;
			}
			Lock lock = getLock(pexecution.getId());
			lock.lock();
			try {
				manager = new TaskManager(pexecution, execution, action);
			}finally {
				lock.unlock();
			}
		}
		
		if(manager == null) {
			Lock lock = getLock(execution.getProcess().getId());
			lock.lock();
			try {
				manager = new ProcessManager(execution.getProcess(), execution, action);
			} finally {
				lock.unlock();
			}
		}
		return manager;
	}
	
	public boolean after() throws Exception {
		// Needs manager set by an earlier getManager call. The event name capitalizes the action's
		// first letter, so "commit" becomes "afterCommit".
		String action = manager.getAction();
		if(!execution.fireEvent("after" + action.substring(0, 1).toUpperCase() + action.substring(1))) {
			return false;
		}
		
		if(!execution.save()) {
			return false;
		}
		// The task is saved before the managed object; a false from either stops with false.
		if(!manager.getManageObject().save()) {
			return false;
		}		
		return true;
	}
	
	/**
	 * 任务完成方法
	 * 
	 * @return 任务完成是否成功
	 * @throws Exception 
	 */
	public boolean commit() throws Exception {
		
		if(!"active".equals(execution.getStatus())) {
			return false;
		}
		boolean r = false;
		r = execution.fireEvent("beforeCommit");
		if(!r) {
			return false;
		}
		r = execution.fireEvent("commit");
		if(!r) {
			return false;
		}
		// Set before the save so the committing record carries the end time.
		execution.setEndTime(System.currentTimeMillis());
		r = execution.setStatus("committing") && execution.save();
		if(!r) {
			return false;
		}
		Manager manager = this.getManager("commit");
		
		// By now the task is saved in a transitional status, so a manager failure throws instead
		// of returning false.
		if(!manager.commit(execution)) {
			throw new Exception("完成任务失败!");
		}
		
		return after();		
	}

	/**
	 * 任务转办方法
	 * 
	 * @return 任务转办是否成功
	 * @throws Exception 
	 */
	public boolean transfer(String identities) throws Exception {
		
		if(!"active".equals(execution.getStatus())) {
			return false;
		}
		boolean r = false;
		r = execution.fireEvent("beforeTransfer");
		if(!r) {
			return false;
		}		
		r = execution.fireEvent("transfer");
		if(!r) {
			return false;
		}
		r = execution.setStatus("transferring") && execution.save();
		if(!r) {
			return false;
		}
		Manager manager = this.getManager("transfer");
		manager.setTransferIdentities(identities);
		if(!manager.transfer(execution)) {
			throw new Exception("转办任务失败!");
		}
		
		return after();		
	}

	/**
	 * 任务取消方法
	 * 
	 * @return 任务取消是否成功
	 * @throws Exception 
	 */
	public boolean cancel() throws Exception {
		
		// Unlike commit and transfer, a task already in taking status can still be cancelled.
		if(!"active".equals(execution.getStatus()) && !"taking".equals(execution.getStatus())) {
			return false;
		}
		
		boolean r = false;
		r = execution.fireEvent("beforeCancel");
		if(!r) {
			return false;
		}
		r = execution.fireEvent("cancel");
		if(!r) {
			return false;
		}
		execution.setEndTime(System.currentTimeMillis());
		r = execution.setStatus("cancelling") && execution.save();
		if(!r) {
			return false;
		}
		Manager manager = this.getManager("cancel");
		if (!manager.cancel(execution)) {
			throw new Exception("取消任务失败!");
		}
		
		return after();		
	}
	
	
	/**
	 * 取回任务
	 * @return 取回任务是否成功
	 * @throws Exception 
	 */
	public boolean take() throws Exception {
		
		// Only a cancel status is refused; any other status goes on.
		if("cancel".equals(execution.getStatus())) {
			throw new Exception("该任务已经被取消!");
		}
		
		boolean r = false;
		r = execution.fireEvent("beforeTake");
		if(!r) {
			return false;
		}		
		r = execution.fireEvent("take");
		if(!r) {
			return false;
		}
		r = execution.setStatus("taking") && execution.save();
		if(!r) {
			return false;
		}
		Manager manager = this.getManager("take");
		if (!manager.take(execution)) {
			throw new Exception("取回任务失败!");
		}
		
		return after();		
	}
	
	
	/**
	 * 退回任务
	 */
	public boolean reject() throws Exception {
		
		boolean r = false;

		// reject has no before event and bypasses the manager and after, so no after event fires
		// and only the task is saved.
		r = execution.fireEvent("reject");
		if(!r) {
			return false;
		}
		
		r = execution.setStatus("reject") && execution.save();
		return r;
	}	
}
