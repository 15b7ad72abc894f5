/*
 * Commits the loaded execution through a TaskCommand, optionally applying params first and then
 * attributes.
 */
package com.mw.comp.bpm.impl.BPMTaskServiceImpl;

import com.mw.comp.bpm.command.TaskCommand;

import java.io.Serializable;
import java.util.Map;

public class Commit extends BPMTaskServiceCmd{
	/**
	 * The shorter constructors leave one or both maps null, and run skips a null map.
	 */
	private Map params, attributes;
	public Commit(String executionId){
		this.executionId = executionId;
	}
	public Commit(String executionId, Map<String, Serializable> params){
		this.executionId = executionId;
		this.params = params;
	}

	public Commit(String executionId, Map<String, Serializable> params, Map<String, Serializable> attributes){
		this.executionId = executionId;
		this.params = params;
		this.attributes = attributes;
	}
	
	public Object run() throws Exception{
		// A failed set returns false before TaskCommand is built, so no commit is attempted;
		// params are applied before attributes.
		if (params != null && !execution.setParams(params)){
			return false;
		}
		
		if (attributes != null && !execution.setAttributes(attributes)){
			return false;
		}
		TaskCommand taskCommand = new TaskCommand(execution);
		return taskCommand.commit();
	}
}
