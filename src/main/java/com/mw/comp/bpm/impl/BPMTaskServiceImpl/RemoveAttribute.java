/*
 * Removes one attribute by key from the loaded execution, then saves it. It returns false when
 * either call returns false.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class RemoveAttribute extends BPMTaskServiceCmd{
	private String key;
	
	public RemoveAttribute(String executionId, String key){
		this.executionId = executionId;
		this.key = key;
	}
	
	public Object run() throws Exception {
		return execution.removeAttribute(key) && execution.save();
	}
}
