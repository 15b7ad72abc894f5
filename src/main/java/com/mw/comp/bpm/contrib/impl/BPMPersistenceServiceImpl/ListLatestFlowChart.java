/*
 * Resolves a sub-process key to the newest version of its process definition and converts that to
 * a flowchart. It gives null when the manager returns no definition.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.ProcessDefinition;

public class ListLatestFlowChart extends BPMPersistenceServiceCmd {

	private String subProcessKey;

	public ListLatestFlowChart(String subProcessKey) {
		this.subProcessKey = subProcessKey;
	}

	@Override
	public Object execute() throws Exception {
		ProcessDefinition def = getService(BPMManager.class).getNewestVersionProcessDefinition(subProcessKey);
		return toFlowchart(def);
	}
}
