/*
 * Lists a process's executions, optionally narrowed by status and node, combining stored rows with
 * tasks in the thread's global execution cache. Filters are sent to the query in stored form and
 * rechecked on cached tasks, whose in-memory values take precedence.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListProcessTasks extends BPMPersistenceServiceCmd {

	private String processId;
	/**
	 * Set only by the three-argument constructor, while stat stays null with the one-argument
	 * constructor.
	 */
	private String nodeId;
	private String stat;

	public ListProcessTasks(String processId) {
		this.processId = processId;
		this.stat = null;
	}

	public ListProcessTasks(String processId, String stat) {
		this.processId = processId;
		this.stat = stat;
	}

	public ListProcessTasks(String processId, String stat, String nodeId) {
		this.processId = processId;
		this.stat = stat;
		this.nodeId = nodeId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", processId);
		// The node filter is matched against the executions' activityId column.
		if (nodeId != null)
			params.put("activityId", nodeId);
		if (stat != null)
			params.put("status", status.get(stat));
		Map<String, Task> global = ThreadCache.getGlobalExecutions();
		List<BpmRtExecution> l = queryExecution(params).asObjects(BpmRtExecution.class);
		List<Task> tl = new ArrayList<Task>();
		for (BpmRtExecution e : l) {
			// A cached task replaces its row and is removed from the map, so the second pass skips
			// it. It is dropped if its status, node or process id no longer match, and its node
			// must be non-null whenever nodeId is set.
			Task cache = global.remove(e.getId());
			if (cache != null) {
				if ((stat != null && !stat.equals(cache.getStatus()))
						|| (nodeId != null && !nodeId.equals(cache.getNode().getId()))
						|| (processId != null && !processId.equals(cache.getProcessId())))
					continue;
				ThreadCache.setExecution(cache.getId(), cache);
				tl.add(cache);
				continue;
			}
			tl.add(toTask(e));
		}
		// Cached tasks the query did not return are added when they pass the same three filters.
		// So a task whose in-memory status matches is listed even if its stored status does not.
		for (Iterator<String> i = global.keySet().iterator(); i.hasNext();) {
			Task e = global.get(i.next());
			if ((stat != null && !stat.equals(e.getStatus())) || (nodeId != null && !nodeId.equals(e.getNode().getId()))
					|| (processId != null && !processId.equals(e.getProcessId())))
				continue;
			ThreadCache.setExecution(e.getId(), e);
			tl.add(e);
		}
		return tl;
	}

}
