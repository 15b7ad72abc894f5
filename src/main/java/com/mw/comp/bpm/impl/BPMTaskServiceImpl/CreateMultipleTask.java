/*
 * Decodes a JSON string into a MultipleNode and creates an active task for it through TaskManager.
 * It then records the task and the node as the execution's next instance slot and saves. The
 * created task is returned; every failure path gives null.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.mw.comp.bpm.manage.TaskManager;
import com.mw.comp.bpm.runtime.task.multiple.MultipleNode;
import com.mw.comp.bpm.runtime.task.multiple.MultipleTask;

public class CreateMultipleTask extends BPMTaskServiceCmd{
	
	private String nodeId;
	private boolean newProcess;
	private String json;

	public CreateMultipleTask(String executionId, String json){
		this.executionId = executionId;
		this.nodeId = null;
		this.newProcess = false;
		this.json = json;
		// Result is null rather than the base default of false. A call the base execute turns
		// away, because the execution is missing or its process is not running, therefore also
		// returns null, like run's own failures.
		this.result = null;
	}
	
	public CreateMultipleTask(String executionId, String nodeId, boolean newProcess, String json){
		this.executionId = executionId;
		this.nodeId = nodeId;
		this.newProcess = newProcess;
		this.json = json;
		this.result = null;
	}
	
	public Object run() throws Exception{
		MultipleNode multipleNode = new MultipleNode();
		multipleNode.decode(json);
		TaskManager taskManager = new TaskManager(execution);
		MultipleTask multipleTask = null;
		// With a nodeId the task is created at that node, and newProcess is passed through.
		// Without one, the overload taking only the execution and node is used.
		if (nodeId != null){
			multipleTask = taskManager.newActiveTask(execution, nodeId, newProcess, multipleNode);
		}
		
		if (nodeId == null){
			multipleTask = taskManager.newActiveTask(execution, multipleNode);
		}
		
		if (multipleTask != null){
			
			// The instance is added only after a task was created, in the next slot, which the new
			// task takes. If creation or save fails, this returns null.
			multipleTask.setIndex(execution.size());
			// Index and belongId both read size() before addInstance, so with three instances both
			// use slot 3.
			execution.setBelongId(execution.size(), multipleTask.getId());
			execution.addInstance(multipleNode);
			if (execution.save()){
				return multipleTask;
			}
		}
		return null;
	}
}
