/*
 * Passes the reject2NodeIds string unparsed to setReject2NodeIds on the loaded execution, then
 * saves it. False if either call fails.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class SetReject2NodeIds extends BPMTaskServiceCmd{
	private String reject2NodeIds;
	public SetReject2NodeIds(String executionId, String reject2NodeIds){
		this.executionId = executionId;
		this.reject2NodeIds = reject2NodeIds;
	}
	
	public Object run() throws Exception {
		return execution.setReject2NodeIds(reject2NodeIds) && execution.save();
	}
}
