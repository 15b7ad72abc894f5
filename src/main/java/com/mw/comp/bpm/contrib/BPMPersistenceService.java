/*
 * Declares the persistence contract for storing, archiving and deleting runtime processes and
 * tasks, and for reading back shells, flowcharts, processes and tasks. Several methods named list
 * return a single object for an id. Overloads add status or node filters. It extends the engine
 * and model service contracts and AllowMethodUnimplement.
 */
package com.mw.comp.bpm.contrib;

import com.ml.comp.core.AllowMethodUnimplement;
import com.mw.comp.bpm.BPMEngineService;
import com.mw.comp.bpm.BPMModelService;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;
import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;
import com.mw.comp.bpm.runtime.process.Process;
import com.mw.comp.bpm.runtime.task.Task;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;
import com.mw.comp.bpm.shell.Shell;

import java.util.List;

public interface BPMPersistenceService extends BPMEngineService, BPMModelService, AllowMethodUnimplement {

	Shell getShell(String id);

	boolean saveProcess(Process process);

	boolean historyProcess(Process process);

	boolean saveTask(Task task);

	boolean saveUserTask(BpmRtUserTask task);

	boolean saveUserTaskIdentity(List<BpmRtUserTaskIdentity> list);

	boolean deleteTask(String id);

	List<Flowchart> listRuntimeFlowChart();

	Flowchart listRuntimeFlowChart(String id);

	/**
	 * Returns one process for the id rather than a list, in line with the other single-id lookups
	 * here.
	 */
	Process listProcess(String id);

	List<Process> listSubProcess(String id);

	Task listTask(String id);

	BpmRtUserTask listUserTask(String id, String executionId);

	List<MultipleTask> listMultipleTasks(String taskId);

	List<MultipleTask> listMultipleTasks(String taskId, String stat);

	List<Task> listProcessTasks(String processId);

	List<Task> listProcessTasks(String processId, String stat);

	List<Task> listProcessTasks(String processId, String stat, String nodeId);

	Flowchart listLatestFlowChart(String type);

}
