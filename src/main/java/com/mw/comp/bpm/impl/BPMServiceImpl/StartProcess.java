/*
 * Creates a process from the flowchart registered under runtimeId and starts it with
 * ProcessCommand, returning the Process on success or null when the engine is stopped, no
 * flowchart matches, or start reports failure.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.command.ProcessCommand;

import java.io.Serializable;
import java.util.Map;

public class StartProcess extends BPMServiceCmd {

	private String runtimeId;
	/**
	 * Set only by the four-argument constructor; when null, setStartNodeId is never called.
	 */
	private String startNodeId;
	private Map<String, Serializable> params;
	private Map<String, Serializable> attributes;

	public StartProcess(String runtimeId, Map<String, Serializable> params,
			Map<String, Serializable> attributes) {
		this.runtimeId = runtimeId;
		this.params = params;
		this.attributes = attributes;
	}

	public StartProcess(String runtimeId, String startNodeId,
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
		if (startNodeId != null) {
			process.setStartNodeId(startNodeId);
		}
		
		// The process sits in startingProcess only while start runs; finally removes it on
		// success, failure or exception.
		startingProcess.put( process.getId(), process);
		try{
			ProcessCommand processCommand = new ProcessCommand(process);
			if (!processCommand.start(this.params, this.attributes))
				return null;
			return process;
		}finally{
			startingProcess.remove( process.getId());
		}
	}

}
