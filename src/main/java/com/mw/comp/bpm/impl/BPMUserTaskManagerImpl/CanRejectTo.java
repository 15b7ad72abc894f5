/*
 * Lists the user tasks that a given task could be rejected back to. It collects every earlier
 * execution reachable from the task's execution, loads each one's stored user task record and
 * keeps the records it finds. A map keyed by node id suppresses entries whose number is below an
 * entry already kept for that node.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanRejectTo extends BPMUserTaskManagerCmd{
	public CanRejectTo(String taskId){
		this.taskId = taskId;
	}

	/**
	 * Returns an empty list when the task or execution is missing, and otherwise a list of user tasks.
	 */
	public Object run() throws Exception {
		BpmRtUserTask task = ThreadCache.getUserTaskById(taskId);
		if (null == task){
			return new ArrayList<BpmRtUserTask>();
		}
		Task execution = ThreadCache.getExecution(task.getExecutionId());
		if (execution == null){
			return new ArrayList<BpmRtUserTask>();
		}
		List<BpmRtUserTask> list = new ArrayList<BpmRtUserTask>();
		List<Task> all = getAllPrevious(execution);
		Map<String, Task> m = new HashMap<String, Task>();
		for (Task e : all){
			Task h = m.get(e.getNode().getId());
			// An entry is dropped only when a kept entry for the same node has a larger number.
			// Numbers 3 then 1 on one node keep only 3, while 1 then 3 keep both.
			if (h != null && h.getNumber() > e.getNumber()){
				continue;
			}
			BpmRtUserTask t = $findOne(BpmRtUserTask.class, new Object[]{"id", e.getUserTaskId()});
			// An entry without a stored record is neither listed nor put into the map, so it never
			// suppresses later entries for its node.
			if (t != null){
				list.add(t);
				m.put(e.getNode().getId(), e);
			}
			
		}
		return list;
	}
	
	/**
	 * Depth-first: each task from getReaches is added before its own predecessors. Only an
	 * execution at index 0 also climbs into its parent execution, which is looked up by pid
	 * through ThreadCache.
	 */
	protected List<Task> getAllPrevious(Task execution){
		List<Task> list = new ArrayList<Task>();
		List<Task> reaches = execution.getReaches();
		for (Task t : reaches){
			list.add(t);
			list.addAll(getAllPrevious(t));
		}
		if (execution.getPid() != null && execution.getIndex() == 0){
			list.addAll(getAllPrevious(ThreadCache.getExecution(execution.getPid())));
		}
		return list;
	}
}
