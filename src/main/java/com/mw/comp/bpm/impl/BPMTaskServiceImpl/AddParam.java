/*
 * Sets one param on the loaded execution, then saves it. The save is skipped, and false is
 * returned, when setParam returns false.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import java.io.Serializable;

public class AddParam extends BPMTaskServiceCmd{
	private String key;
	private Serializable value;
	
	public AddParam(String executionId, String key, Serializable value){
		this.executionId = executionId;
		this.key = key;
		this.value = value;
	}
	
	public Object run() throws Exception {
		return execution.setParam(key, value) && execution.save();
	}
}
