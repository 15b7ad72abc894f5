/*
 * Marks the loaded execution as rejected by passing true to setReject, then saves it.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class SetReject extends BPMTaskServiceCmd{
	public SetReject(String executionId){
		this.executionId = executionId;
	}
	
	public Object run() throws Exception {
		return execution.setReject(true) && execution.save();
	}
}
