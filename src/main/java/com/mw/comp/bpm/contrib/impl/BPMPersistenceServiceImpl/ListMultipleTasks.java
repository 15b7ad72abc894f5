/*
 * Lists a task's child executions, optionally filtered by status, merging database rows with tasks
 * held in the thread's global execution cache. A cached object takes the place of the row with the
 * same id.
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

public class ListMultipleTasks extends BPMPersistenceServiceCmd {

	private String taskId;
	private String stat;

	public ListMultipleTasks(String taskId) {
		this.taskId = taskId;
		this.stat = null;
	}

	public ListMultipleTasks(String taskId, String stat) {
		this.taskId = taskId;
		this.stat = stat;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parentId", taskId);
		if (stat != null)
			params.put("status", status.get(stat));
		Map<String, Task> global = ThreadCache.getGlobalExecutions();
		List<BpmRtExecution> l = queryExecution(params).asObjects(BpmRtExecution.class);
		List<Task> tl = new ArrayList<Task>();
		for (BpmRtExecution e : l) {
			// Removing the id marks the cached task as handled, so the second loop cannot add it
			// twice. Its own status and parent are rechecked because they may differ from the row.
			Task cache = global.remove(e.getId());
			if (cache != null) {
				if ((stat != null && !stat.equals(cache.getStatus()))
						|| (taskId != null && !taskId.equals(cache.getPid())))
					continue;
				ThreadCache.setExecution(cache.getId(), cache);
				tl.add(cache);
				continue;
			}
			tl.add(toTask(e));
		}
		// Cached tasks the query did not return are added only when their status and parent match
		// the filters.
		for (Iterator<String> i = global.keySet().iterator(); i.hasNext();) {
			Task e = global.get(i.next());
			if ((stat != null && !stat.equals(e.getStatus())) || (taskId != null && !taskId.equals(e.getPid())))
				continue;
			ThreadCache.setExecution(e.getId(), e);
			tl.add(e);
		}
		return tl;
	}

}
