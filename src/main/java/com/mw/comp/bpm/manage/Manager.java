/*
 * Base for managers that move workflow tasks between states: activating a task, cancelling one,
 * and cancelling the active tasks below a task are done here, while commit, take, cancel and
 * transfer are left to subclasses. The execution, action and transferIdentities fields hold
 * context for the current operation, which subclasses read when they create tasks. Activation and
 * cancellation run their events in a fixed order and return false at the first step that fails.
 */
package com.mw.comp.bpm.manage;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.command.ProcessCommand;
import com.mw.comp.bpm.command.TaskCommand;
import com.mw.comp.bpm.event.EventObject;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.sql.Timestamp;
import java.util.List;

/**
 * 管理器。
 */
public abstract class Manager extends BPMServiceManager {
	protected Task execution = null;
	protected String action = null;
	protected String transferIdentities = null;

	public abstract EventObject getManageObject();
	
	public String getAction() {
		return action;
	}
	
	public void setTransferIdentities(String transferIdentities) {
		this.transferIdentities = transferIdentities;
	}

	protected boolean revert(Task to, Task from) throws Exception {
		to.setAttributes(from.getAttributes());
		to.setIdentities(from.getIdentities());
		to.setReachNodes(from.getReachNodes());
		to.setReachTasks(from.getReachTasks());
		return true;
	}

	/**
	 * Builds and starts a child process for the current execution, so execution must be set first.
	 * The flowchart is looked up through Flowchart.getFlowchart, then through the model service's
	 * latest version, and false is returned if both miss. The child is linked to the parent
	 * process id and owner task, inherits the parent's params, and starts with the execution's
	 * params.
	 */
	protected boolean createProcess(String flowchartId, boolean startFromThis) throws Exception {
		com.mw.comp.bpm.runtime.process.Process process = execution.getProcess();
		Flowchart flowchart = Flowchart.getFlowchart(flowchartId);
		if (flowchart == null) {
			flowchart = getModelService().listLatestFlowChart(flowchartId);
			if (flowchart == null)
				return false;
		}
		com.mw.comp.bpm.runtime.process.Process p = new com.mw.comp.bpm.runtime.process.Process(flowchart);
		p.setPid(process.getId());
		p.setOwnerTask(execution);
		execution.setTaskProcess(p);
		p.setParams(process.getParams());
		// 子流程启动创建者为系统
		p.setAttribute("$creator", "SYS");
		p.setAttribute("$creatorId", "SYS");
		if (startFromThis) {
			p.setStartNodeId(execution.getNode().getId());
		}
		ProcessCommand processCommand = new ProcessCommand(p);
		return processCommand.start(execution.getParams(), null);
	}

	protected boolean createProcess() throws Exception {
		return createProcess(execution.getNode().getFlowchartId(), false);
	}

	/**
	 * 激活任务
	 * 
	 * @param execution 要激活的任务
	 * @return 是否激活成功
	 * @throws Exception
	 */
	public boolean activate(Task execution) throws Exception {
		// Registered in ThreadCache under its id before any event fires, so lookups by this id
		// during the events can find it.
		ThreadCache.setExecution(execution.getId(), execution);
		if (!execution.fireEvent("beforeActivate")) {
			return false;
		}
		boolean b = execution.fireEvent("activate");
		if (!b) {
			return false;
		}
		if (execution.hasProcess()) {
			// The sub-process is owned by the task being activated, not by the task that led here.
			if (!new ProcessManager(execution.getProcess(), execution, null).createProcess()) {
				return false;
			}
		}
		b = execution.setStatus("active") && execution.fireEvent("afterActivate");
		if (!b) {
			return false;
		}
		return execution.save();
	}

	/**
	 * 取消该任务下属的活动任务。
	 * 
	 * @param task 引发该取消的任务
	 * @param commit 是否由提交引发
	 * @return 是否全部取消成功
	 */
	public boolean cancelActiveBelongs(Task task, boolean commit) throws Exception {
		// A task whose size is zero has nothing below it to cancel.
		if (task.size() == 0)
			return true;
		boolean cancelBelong = task.isCancelBelong();
		String pid = task.getId();
		// Candidates are the process's tasks at this task's node. Descendants are those whose id
		// starts with this task's id, excluding the task itself and tasks already cancelled.
		List<Task> subs = getModelService().listProcessTasks(task.getProcessId(), null, task.getNode().getId());
		for (Task t : subs) {
			if (!t.getId().equals(pid) && t.getId().startsWith(pid) && !"cancel".equals(t.getStatus())) {
				// Unless the triggering task's isCancelBelong is true, a dynamic task with
				// isCancelBelong false is left running, and so is a task whose dynamic parent has
				// it false.
				if (!cancelBelong) {
					if (t.isDynamic() && !t.isCancelBelong()) {
						continue;
					}
					Task dynamic = t.getDynamicParent();
					if (dynamic != null && !dynamic.isCancelBelong()) {
						continue;
					}
				}
				// Outside a commit, an assigned user task is closed directly. Its user-task record
				// gets a status chosen by isTake(), and a finish time only if none is set; the
				// task is then marked cancel without firing cancel events. Tasks with no cached
				// record are skipped, and unassigned ones fall through to normal cancelling.
				if (!commit && t.getUserTaskId() != null) {
					BpmRtUserTask userTask = ThreadCache.getUserTask(t.getId());
					if (userTask == null)
						continue;
					if (userTask.getAssigneeId() != null) {
						userTask.setStatus(task.isTake() ? "已撤办" : "被取回");
						if (userTask.getFinishTime() == null) {
							userTask.setFinishTime(new Timestamp(System.currentTimeMillis()));
						}
						userTask.save();
						t.setStatus("cancel");
						t.save();
						continue;
					}
				}
				// Parsed as (commit and not active) or cancelActiveTask. During a commit,
				// non-active descendants are skipped; otherwise the task is cancelled, and the
				// first failure returns false with earlier cancellations already saved.
				if (commit && !"active".equals(t.getStatus()) || cancelActiveTask(t)) {
					continue;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	public boolean cancelActiveBelongs(Task task) throws Exception {
		return cancelActiveBelongs(task, false);
	}

	/**
	 * 取消当前活动任务
	 * 
	 * @param execution 要取消的任务
	 * @return 是否取消成功
	 * @throws Exception
	 */
	public boolean cancelActiveTask(Task execution) throws Exception {
		if (execution.fireEvent("beforeCancel") && execution.fireEvent("cancel") && execution.setStatus("cancel")
				&& execution.fireEvent("afterCancel") && execution.save()) {
			return true;
		} else {
			return false;
		}
	}

	public abstract boolean commit(Task task) throws Exception;

	public abstract boolean take(Task task) throws Exception;

	protected boolean __cancel(Task task) throws Exception {
		task.setEndTime(System.currentTimeMillis());
		TaskCommand command = new TaskCommand(task);
		if (!command.cancel())
			return false;
		return true;
	}

	public abstract boolean cancel(Task task) throws Exception;

	public abstract boolean transfer(Task task) throws Exception;

}
