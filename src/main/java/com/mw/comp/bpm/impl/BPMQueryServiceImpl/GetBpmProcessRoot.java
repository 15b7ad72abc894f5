/*
 * Looks up the root process of a business key. It runs the list.bpmProcess statement with
 * businessKey and isRoot=true as parameters and maps the result to a single BpmProcess.
 */
package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.impl.entity.BpmProcess;

import java.util.HashMap;
import java.util.Map;

public class GetBpmProcessRoot extends BPMQueryServiceCmd {

	private String businessKey = null;

	public GetBpmProcessRoot(String businessKey) {
		this.businessKey = businessKey;
	}

	@Override
	protected Object run() throws Exception {
		Map params = new HashMap();
		params.put("businessKey", this.businessKey);
		params.put("isRoot", true);
		// asObject maps the result to one object rather than a list.
		return sql("list.bpmProcess").cp(params).exec().asObject(
				BpmProcess.class);
	}
}
