/*
 * Takes the loaded execution by handing it to a new TaskCommand and returning the value of take().
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.mw.comp.bpm.command.TaskCommand;

public class Take extends BPMTaskServiceCmd{
	public Take(String executionId){
		this.executionId = executionId;
	}
	
	public Object run() throws Exception{
		TaskCommand taskCommand = new TaskCommand(execution);
		return taskCommand.take();
	}
}
