/*
 * Deletes identity entries for one task id by calling deleteUserTaskIdentity with a taskId map,
 * under that task's lock from the base execute.
 */
package com.mw.comp.bpm.impl.BPMUserTaskManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class DeleteUserTaskIdentity extends BPMUserTaskManagerCmd{
	public DeleteUserTaskIdentity(String taskId){
		this.taskId = taskId;
	}
	
	public Object run() throws Exception{
		Map params = new HashMap();
		params.put("taskId", taskId);
		return deleteUserTaskIdentity(params, true);
	}
}
