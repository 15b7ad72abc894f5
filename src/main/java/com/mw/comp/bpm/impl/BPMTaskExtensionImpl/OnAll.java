/*
 * Handles one named task event, calling the matching BPMTaskExtension hook with the task's
 * BpmRtUserTask from ThreadCache. Branch order decides the outcome: passConnection first, then
 * change, reach and auto tasks return true, then beforeActivate may build the user task, and any
 * later event returns true when no user task is cached.
 */
package com.mw.comp.bpm.impl.BPMTaskExtensionImpl;

import com.ml.comp.core.Context;
import com.ml.comp.core.interceptor.CommandContext;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnAll extends BPMTaskExtensionCmd {

	private Task execution = null;
	private String eventName = null;
	/**
	 * Event data: a Map for passConnection and afterTake, a BpmRtUserTask for afterClaim and
	 * afterOwnerChange, ignored otherwise.
	 */
	private Object param = null;

	public OnAll(Task execution, String eventName, Object param) {
		this.eventName = eventName;
		this.execution = execution;
		this.param = param;
	}

	/**
	 * Tries the execution id, then the execution's stored user-task id; may return null.
	 */
	protected BpmRtUserTask getUserTask() {
		BpmRtUserTask task = ThreadCache.getUserTask(this.execution.getId());
		if (task == null) {
			task = ThreadCache.getUserTaskById(this.execution.getUserTaskId());
		}
		return task;
	}

	public Object execute() throws Exception {
		if ("passConnection".equals(eventName)) {
			return getBPMExtension().passConnection(execution, (Map) param);
		} else if ("change".equals(eventName)
				|| "reach".equals(eventName)
				|| execution.isAutoTask()) {
			return true;
		} else if ("beforeActivate".equals(eventName)) {
			// 只有节点上面有用户分配的，或者第一个节点才生成usertask
			if (!execution.hasProcess()
					&& (execution.getIdentities().size() != 0 || execution
							.isFirst())) {
				// Otherwise, when hasProcess is true or a later node has no identities, control
				// falls to the final return true.
				return this.beforeActivate(Context.getCommandContext());
			}
		} else if (getUserTask() == null) {
			// The events below need a cached user task; without one they return true and no
			// extension hook runs.
			return true;
		} else if ("afterActivate".equals(eventName)) {
			return getBPMExtension().afterTaskActivated(this.execution,
					this.getUserTask());
		} else if ("afterClaim".equals(eventName)) {
			// param, not the cached task, is passed on, so it must be a BpmRtUserTask.
			return getBPMExtension().afterTaskClaim((BpmRtUserTask) param);
		} else if ("afterOwnerChange".equals(eventName)) {
			return getBPMExtension().afterTaskOwnerChange((BpmRtUserTask) param);
		} else if ("beforeCommit".equals(eventName)) {
			return getBPMExtension().beforeTaskCommit(execution, getUserTask());
		} else if ("afterCommit".equals(eventName)) {
			BpmRtUserTask t = getUserTask();
			// The finish time is saved before the extension sees the task.
			t.setFinishTime(currentTime());
			t.save();
			return getBPMExtension().afterTaskCommit(execution, t);
		} else if ("afterTake".equals(eventName)) {
			// Any non-Map param, including null, reaches the extension as null.
			if (param instanceof java.util.Map) {
				return getBPMExtension().taskTaken(execution, getUserTask(),
						(Map) param);
			} else {
				return getBPMExtension().taskTaken(execution, getUserTask(),
						null);
			}
		} else if ("reject".equals(eventName)) {
			return getBPMExtension().taskReject(execution, getUserTask());
		} else if ("cancel".equals(eventName)) {
			BpmRtUserTask userTask = getUserTask();
			return getBPMExtension().afterTaskCancel(execution, userTask);
		} else if ("afterTransfer".equals(eventName)) {
			return getBPMExtension().afterTaskTransfer(execution);
		}
		return true;
	}

    public Object beforeActivate(CommandContext context) {
		BpmRtUserTask userTask = new BpmRtUserTask();

		userTask.setId(xt.uuid());
		userTask.setName(this.execution.getNode().getName());
		userTask.setExecutionId(this.execution.getId());
		userTask.setActivityId(this.execution.getNode().getId());
		userTask.setCreateTime(this.currentTime());
		userTask.setProcessId(this.execution.getProcessId());
		userTask.setProcessDefId(this.execution.getFlowchartId());

		com.mw.comp.bpm.runtime.process.Process process = this.execution.getProcess();
		Task owner = process.getOwnerTask();
		this.execution.setUserTaskId(userTask.getId());

        List<String> identities = null;

		// First node: $creatorId is the assignee without an owner task; otherwise the owner's
		// identities are copied onto this execution.
		if (this.execution.isFirst()) {
			String assigneeId = null;
			if (owner == null) {
				assigneeId = (String) process.getAttribute("$creatorId");
				this.execution.addIdentities(assigneeId);
				identities = this.execution.getIdentities();
			}
			if (owner != null) {
				// identities refers to the owner's list, so the identity rows below come from the
				// owner's assignees.
				identities = owner.getIdentities();
                for (String identity : identities) {
                    this.execution.addIdentities(identity);
                }
			}
		}
		// 获得第二个以后节点的分配人
		if (!this.execution.isFirst()) {

			identities = this.execution.getIdentities();
		}
		if (null != identities && identities.size() > 0) {
			List<BpmRtUserTaskIdentity> list = new ArrayList<BpmRtUserTaskIdentity>();

            for (String id : identities) {
                BpmRtUserTaskIdentity uid = new BpmRtUserTaskIdentity();
                uid.setId(xt.uuid());
                uid.setIdentityType("0");
                // Type 0 is a plain id; an @role: id gets type 1 and keeps the part after the
                // colon, so "@role:manager" is stored as "manager".
                if (id.startsWith("@role:")) {
                    id = id.split(":")[1];
                    uid.setIdentityType("1");
                }
                uid.setIdentityId(id);
                uid.setTaskId(userTask.getId());
                list.add(uid);
            }

			// The rows are queued in ThreadCache under the task id rather than saved here.
			ThreadCache.addToSaveUserTaskIds(userTask.getId(), list);
		}
		userTask.save();

		return this.getBPMExtension().beforeTaskActivate(this.execution,
				userTask);
	}

}
