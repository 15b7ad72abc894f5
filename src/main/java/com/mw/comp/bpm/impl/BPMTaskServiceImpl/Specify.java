/*
 * Calls specifyExecute on the loaded execution with the next node id and identities, then saves
 * it. The result is false if either call returns false.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class Specify extends BPMTaskServiceCmd{
	private String nextNodeId, identities;
	
	public Specify(String executionId, String nextNodeId, String identities){
		this.executionId = executionId;
		this.nextNodeId = nextNodeId;
		this.identities = identities;
	}
	
	public Object run() throws Exception{
		return execution.specifyExecute(nextNodeId, identities) && execution.save();
	}
	
}
