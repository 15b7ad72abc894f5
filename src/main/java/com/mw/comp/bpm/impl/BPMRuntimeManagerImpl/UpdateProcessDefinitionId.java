/*
 * Moves every runtime process, execution and user-task record from flowchart fromId to flowchart
 * toId. It refuses if any working process still uses fromId, if toId has no flowchart, or if an
 * execution's activity has no node in the new chart. Those checks all run before the first save.
 * The cached fromId flowchart is cleared afterwards.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.BPMEngine;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;

import java.util.List;

public class UpdateProcessDefinitionId extends BPMRuntimeManagerCmd{
	
	private String fromId;
	private String toId;

	public UpdateProcessDefinitionId(String fromId, String toId) {
		this.fromId = fromId;
		this.toId = toId;
	}

	@Override
	protected Object run() throws Exception {
		List<com.mw.comp.bpm.runtime.process.Process> list = BPMEngine.getWorkingProcess();
		for (com.mw.comp.bpm.runtime.process.Process process : list) {
			if(process.getFlowchartId().equals(fromId)) 
				throw new ServiceException("要更新的流程图当前有正在活动的流程.");
		}
		Flowchart toFlowchart = Flowchart.getFlowchart(toId);
		if(toFlowchart==null) throw new Exception("新的流程图未找到.");
		// This list is loaded once, both to check every execution's activity against the new chart
		// and to update the same records later.
		List<BpmRtExecution> executions = $find(BpmRtExecution.class, new Object[]{"processDefId",fromId});
		for (BpmRtExecution execution : executions) {
			// One execution whose activity id has no node in the new chart aborts the whole move
			// before any record is saved.
			if(toFlowchart.getNode(execution.getActivityId()) == null )throw new Exception("id为["+execution.getId()+"]的任务所属节点["+execution.getActivityId()+"]在新的流程图未找到.");
		}
		List<BpmRtProcess> processes = $find(BpmRtProcess.class, new Object[]{"definitionId",fromId});
		for (BpmRtProcess bpmRtProcess : processes) {
			bpmRtProcess.setDefinitionId(toId);
			$save(bpmRtProcess);
		}
		for (BpmRtExecution execution : executions) {
			execution.setProcessDefId(toId);
			$save(execution);
		}
		List<BpmRtUserTask> tasks = $find(BpmRtUserTask.class, new Object[]{"processDefId",fromId});
		for (BpmRtUserTask task : tasks) {
			task.setProcessDefId(toId);
			$save(task);
		}
		// Drops the cached chart for the old id so it is loaded again on next use.
		Flowchart.clear(fromId);
		return true;
	}

}
