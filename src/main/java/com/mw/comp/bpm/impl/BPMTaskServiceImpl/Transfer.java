/*
 * Transfers the loaded execution to the given identities string through a new TaskCommand,
 * returning the command's result unchanged.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.mw.comp.bpm.command.TaskCommand;

public class Transfer extends BPMTaskServiceCmd{
	private String toIdentities;
	public Transfer(String executionId, String toIdentities){
		this.executionId = executionId;
		this.toIdentities = toIdentities;
	}
	
	public Object run() throws Exception{
		TaskCommand taskCommand = new TaskCommand(execution);
		return taskCommand.transfer(toIdentities);
	}
}
