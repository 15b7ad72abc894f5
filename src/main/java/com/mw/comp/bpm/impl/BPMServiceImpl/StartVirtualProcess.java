/*
 * Creates a process flagged virtual from the flowchart under runtimeId, starts it through
 * ProcessManager and saves it, returning the Process or null when the engine is stopped, no
 * flowchart matches, start fails or save fails.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.manage.ProcessManager;

import java.io.Serializable;
import java.util.Map;

public class StartVirtualProcess extends BPMServiceCmd {

	private String runtimeId;
	private String startNodeId;
	private Map<String, Serializable> params;
	private Map<String, Serializable> attributes;

	public StartVirtualProcess(String runtimeId,
			Map<String, Serializable> params,
			Map<String, Serializable> attributes) {
		this.runtimeId = runtimeId;
		this.params = params;
		this.attributes = attributes;
	}

	public StartVirtualProcess(String runtimeId, String startNodeId,
			Map<String, Serializable> params,
			Map<String, Serializable> attributes) {
		this.runtimeId = runtimeId;
		this.startNodeId = startNodeId;
		this.params = params;
		this.attributes = attributes;
	}

	public Object run() throws Exception {
		if (!running())
			return null;
		Flowchart flowchart = Flowchart.getFlowchart(this.runtimeId);
		if (flowchart == null)
			return null;
		com.mw.comp.bpm.runtime.process.Process process = new com.mw.comp.bpm.runtime.process.Process(flowchart);
		// The flag is set before ProcessManager is built, so start already sees a virtual process.
		process.setVirtual(true);
		if (startNodeId != null) {
			process.setStartNodeId(startNodeId);
		}
		ProcessManager processManager = new ProcessManager(process);
		if (processManager.start(this.params, this.attributes)) {
			// Here the save follows start; a started process that fails to save still yields null.
			if (!process.save())
				return null;
			return process;
		}
		return null;
	}

}
