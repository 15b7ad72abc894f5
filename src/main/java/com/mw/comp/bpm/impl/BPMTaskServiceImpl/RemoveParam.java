/*
 * Removes one param by key, then saves the execution; the save is skipped when the removal returns
 * false.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class RemoveParam extends BPMTaskServiceCmd{
	private String key;
	
	public RemoveParam(String executionId, String key){
		this.executionId = executionId;
		this.key = key;
	}
	
	public Object run() throws Exception {
		return execution.removeParam(key) && execution.save();
	}
}
