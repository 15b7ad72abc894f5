/*
 * With an id, converts that one process definition to a flowchart. Without one, it asks BPMManager
 * for all runtime definitions with their definitions loaded and converts each of them. The two
 * paths therefore return different types: a single flowchart or a list.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.BPMManager;
import com.mw.comp.bpm.ProcessDefinition;
import com.mw.comp.bpm.chart.Flowchart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListRuntimeFlowChart extends BPMPersistenceServiceCmd {
	private String id;

	public ListRuntimeFlowChart() {
	}

	public ListRuntimeFlowChart(String id) {
		this.id = id;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object execute() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		if (id != null)
			return toFlowchart(getService(BPMManager.class).getProcessDefinition(id));
		params.put("runtime", true);
		params.put("requireDefinition", true);
		List<ProcessDefinition> pdl = (List) getService(BPMManager.class)
				.listProcessDefinition(params);
		List<Flowchart> fl = new ArrayList<Flowchart>(pdl.size());
		for (ProcessDefinition d : pdl)
			fl.add(toFlowchart(d));
		return fl;
	}
}
