/*
 * Map form of AddParam: all params are set in one call, and the execution is saved only if that
 * call returns true.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import java.io.Serializable;
import java.util.Map;

public class AddParams extends BPMTaskServiceCmd{
	private Map params;
	
	public AddParams(String executionId, Map<String, Serializable> params){
		this.executionId = executionId;
		this.params = params;
	}
	
	public Object run() throws Exception {
		return execution.setParams(params) && execution.save();
	}
}
