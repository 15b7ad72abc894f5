package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.process.Process;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryProcess extends BPMPersistenceServiceCmd {

	private Process process;

	public HistoryProcess(Process process) {
		this.process = process;
	}

	public boolean requireTransaction() {
		return true;
	}

	@Override
	public Object execute() throws Exception {
		return historyAll(process);
	}

	/**
	 * A top-level process archives its sub-processes first and stops with false if one fails. A
	 * sub-process is archived only when its parent is missing or has ended (exit, stop or cancel).
	 */
	protected boolean historyAll(Process p) {
		if (p.getPid() == null) {
			List<Process> list = impl.listSubProcess(p.getId());
			for (Process sub : list)
				if (!historyAll(sub))
					return false;
		}
		if (p.getPid() != null) {
			Process parent = impl.listProcess(p.getPid());
			if (parent != null && !"exit".equals(parent.getStatus()) && !"stop".equals(parent.getStatus())
					&& !"cancel".equals(parent.getStatus()))
				return true;
		}

		return history(p);
	}

	/**
	 * Only an ended process is saved and then deleted with its user tasks, their identities and
	 * executions. Any other process is left alone, still returning true.
	 */
	protected boolean history(Process p) {
		if ("exit".equals(p.getStatus()) || "stop".equals(p.getStatus()) || "cancel".equals(p.getStatus())) {
			impl.saveProcess(p);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("processId", p.getId());
			Map<String, Object> ids = new HashMap<String, Object>();
			for (BpmRtUserTask t : $find(BpmRtUserTask.class, "processId", p.getId())) {
				ids.put("taskId", t.getId());
				deleteUserTaskIdentity(ids, true);
			}
			deleteUserTask(params, true);
			deleteExecution(params, true);
			params.clear();
			params.put("id", p.getId());
			deleteProcess(params, true);
			// Archived: neither saved nor archived again in this unit of work.
			p.setStatus("history");
		}
		return true;
	}

}
