/*
 * Writes the given exit flag onto the loaded execution and saves it; true only if both calls
 * succeed.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

public class SetExit extends BPMTaskServiceCmd{
	private boolean exit;
	
	public SetExit(String executionId, boolean exit){
		this.executionId = executionId;
		this.exit = exit;
	}
	
	public Object run() throws Exception {
		return execution.setExit(exit) && execution.save();
	}
}
