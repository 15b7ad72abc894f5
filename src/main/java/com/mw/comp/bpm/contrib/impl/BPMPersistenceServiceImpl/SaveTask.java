/*
 * Persists a runtime task as an execution row. It reuses the thread-cached row, then the stored
 * one, or a new row, and refreshes that row from the task before saving.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.chart.Node;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.converter.JsonConverter;

import java.sql.Timestamp;

public class SaveTask extends BPMPersistenceServiceCmd {

	private Task execution;

	public SaveTask(Task execution) {
		this.execution = execution;
	}

	@Override
	public Object execute() throws Exception {
		BpmRtExecution exec = ThreadCache.getBpmExecution(execution.getId(), true);
		if (null == exec) {
			exec = $get(BpmRtExecution.class, execution.getId());
			if (null == exec) {
				exec = new BpmRtExecution();
				exec.setCreateTime(currentTime());
			}
		}
		// The id is set on every path because a new row has none; only a new row gets a creation
		// time.
		exec.setId(execution.getId());

		exec.setProcessDefId(execution.getFlowchartId());
		exec.setProcessId(execution.getProcessId());
		exec.setType(execution.getType());

		// The task must have a node here, since its id and name are copied as the activity.
		Node node = execution.getNode();
		exec.setActivityId(node.getId());
		exec.setActivityName(node.getName());

		// Only a positive end time is written, so an unfinished task leaves the finish time
		// untouched.
		if (execution.getEndTime() > 0) {
			exec.setFinishTime(new Timestamp(execution.getEndTime()));
		}
		exec.setParentId(execution.getPid());
		exec.setStatus(status.get(execution.getStatus()));
		exec.setData(JsonConverter.obj2jos(execution.encode()));
		$save(exec);
		return true;
	}

}
