/*
 * Passes the reject2TaskIds string unparsed to setReject2TaskIds on the loaded execution, then
 * saves it. False if either call fails.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class SetReject2TaskIds extends BPMTaskServiceCmd{
	private String reject2TaskIds;
	public SetReject2TaskIds(String executionId, String reject2TaskIds){
		this.executionId = executionId;
		this.reject2TaskIds = reject2TaskIds;
	}
	
	public Object run() throws Exception {
		return execution.setReject2TaskIds(reject2TaskIds) && execution.save();
	}
}
