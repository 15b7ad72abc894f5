/*
 * Sets one attribute on the execution that the base command has loaded, then saves it. The result
 * is true only when both calls return true.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import java.io.Serializable;

public class AddAttribute extends BPMTaskServiceCmd{
	private String key;
	private Serializable value;
	
	public AddAttribute(String executionId, String key, Serializable value){
		this.executionId = executionId;
		this.key = key;
		this.value = value;
	}
	
	public Object run() throws Exception {
		// Short-circuit evaluation means save runs only if setAttribute returned true.
		return execution.setAttribute(key, value) && execution.save();
	}
}
