/*
 * Builds one info map per execution of a single process, for showing how far that process has run.
 * If the live model service no longer knows the process but a history row exists, executions and
 * user tasks come from the history tables; otherwise they come from the runtime model and runtime
 * user-task records. User-task records are indexed by execution id, so each execution's map takes
 * its assignee and times from its matching user task, or from the execution's own start and end
 * times when none matches. A null id yields an empty list.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiExecution;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmHiUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetProcessRunningInfo extends BPMRuntimeManagerCmd {
	private String processId;

	public GetProcessRunningInfo(String processId) {
		this.processId = processId;
	}

	@Override
	public Object run() throws Exception {
		// An empty list rather than null lets callers iterate without a check.
		if (processId == null) {
			return new ArrayList();
		}
		// SimpleDateFormat is not thread-safe, so a fresh instance is made per call and never
		// shared.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		boolean history = false;
		com.mw.comp.bpm.runtime.process.Process process = getBPMService()
				.getModelService().listProcess(processId);
		// history turns true only when the live lookup fails and a history row exists; with
		// neither, the runtime branch below still runs.
		if (process == null) {
			// not running any more: read it from the history tables instead
			BpmHiProcess bpmHiProcess = $findOne(BpmHiProcess.class ,new Object[]{"id",processId});
			if (bpmHiProcess != null)
				history = true;
		}
		List list = new ArrayList();
		// Keyed by execution id; values are BpmRtUserTask in the runtime branch and BpmHiUserTask
		// in the history branch, matching the casts further down. A later task with the same
		// execution id overwrites an earlier one.
		Map<String, Object> userTasks = new HashMap<String, Object>();
		if (!history) {
			list.addAll(getBPMService().getModelService().listProcessTasks(
					processId));
			List<BpmRtUserTask> l = $find(BpmRtUserTask.class,new Object[]{"processId",processId});
			for (BpmRtUserTask task : l) {
				userTasks.put(task.getExecutionId(), task);
			}
		}
		if (history) {
			List<BpmHiExecution> executions = $find(BpmHiExecution.class,new Object[]{"processId",processId});
			for (BpmHiExecution bpmHiExecution : executions) {
				Task execution = toTask(bpmHiExecution);
				list.add(execution);
			}
			List<BpmHiUserTask> l = $find(BpmHiUserTask.class,new Object[]{"processId",processId});
			for (BpmHiUserTask task : l) {
				userTasks.put(task.getExecutionId(), task);
			}
		}
		List<Map> l = new ArrayList<Map>();
		for (Object object : list) {
			Task task = (Task) object;
			Map info = new HashMap();
			info.put("history", history);
			info.put("activityId", task.getNode().getId());
			// Both branches map the raw status through the inherited status lookup; only "state"
			// differs.
			if ("active".equals(task.getStatus())) {
				info.put("state", "active");
				info.put("status", status.get(task.getStatus()));
			}
			// A non-active execution is "complete" only when its status is "commit" and either
			// this is history data or the live process reports its node complete. For example, a
			// "commit" execution in a running process whose node is not yet complete gets state
			// "".
			if (!"active".equals(task.getStatus())) {
				info.put("state", (("commit".equals(task.getStatus())) && 
						(history || (task.getProcess().complete(task
								.getNode().getId())))) ? "complete" : "");
				info.put("status", status.get(task.getStatus()));
			}
			info.put("id", task.getId());
			info.put("pid", task.getPid());
			info.put("taskId", task.getUserTaskId());
			// The parallel flag is set only for child executions and comes from the parent
			// execution's isSerial, read from ThreadCache.
			if (task.getPid() != null) {
				Task p = ThreadCache.getExecution(task.getPid());
				if (!p.isSerial()) {
					info.put("parallel", true);
				}
				if (p.isSerial()) {
					info.put("parallel", false);
				}
			}
			// "order" is a millisecond value either way: the user task's create time, or the
			// execution's start time when no user task matches.
			if (!history) {
				BpmRtUserTask bpmRtUserTask = (BpmRtUserTask) userTasks
						.get(task.getId());
				if (bpmRtUserTask != null) {
					if (bpmRtUserTask.getAssigneeId() != null) {
						info.put("assigneeId", bpmRtUserTask.getAssigneeId());
						info.put("assignee", bpmRtUserTask.getAssignee());
					}
					info.put("order", bpmRtUserTask.getCreateTime().getTime());
					info.put("createTime",
							format.format(bpmRtUserTask.getCreateTime()));
					if (bpmRtUserTask.getFinishTime() != null)
						info.put("finishTime", format.format(bpmRtUserTask
								.getFinishTime()));
				}
				if (bpmRtUserTask == null) {
					info.put("order", task.getStartTime());
					info.put("createTime",
							format.format(new Date(task.getStartTime())));
					// An end time of 0 means the execution has not ended, so no finishTime is
					// added.
					if (task.getEndTime() != 0l) {
						info.put("finishTime", format.format(new Date(task
								.getEndTime())));
					}
				}
			}
			// Mirrors the runtime branch, but reads the history user-task records.
			if (history) {
				BpmHiUserTask bpmHiUserTask = (BpmHiUserTask) userTasks
						.get(task.getId());
				if (bpmHiUserTask != null) {
					if (bpmHiUserTask.getAssigneeId() != null) {
						info.put("assigneeId", bpmHiUserTask.getAssigneeId());
						info.put("assignee", bpmHiUserTask.getAssignee());
					}
					info.put("order", bpmHiUserTask.getCreateTime().getTime());
					info.put("createTime",
							format.format(bpmHiUserTask.getCreateTime()));
					if (bpmHiUserTask.getFinishTime() != null)
						info.put("finishTime", format.format(bpmHiUserTask
								.getFinishTime()));
				}
				if (bpmHiUserTask == null) {
					info.put("order", task.getStartTime());
					info.put("createTime",
							format.format(new Date(task.getStartTime())));
					if (task.getEndTime() != 0l) {
						info.put("finishTime", format.format(new Date(task
								.getEndTime())));
					}
				}
			}
			l.add(info);
		}
		return l;
	}
}
