/*
 * Cancels the loaded execution by handing it to a new TaskCommand and returning that command's
 * result unchanged.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.mw.comp.bpm.command.TaskCommand;

public class Cancel extends BPMTaskServiceCmd{
	public Cancel(String executionId){
		this.executionId = executionId;
	}
	
	public Object run() throws Exception{
		TaskCommand taskCommand = new TaskCommand(execution);
		return taskCommand.cancel();
	}
}
