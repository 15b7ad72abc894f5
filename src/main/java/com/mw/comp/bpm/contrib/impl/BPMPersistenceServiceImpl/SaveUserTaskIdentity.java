/*
 * Saves a list of user task identity rows one by one in list order and returns true.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.impl.model.BpmRtUserTaskIdentity;

import java.util.List;

public class SaveUserTaskIdentity extends BPMPersistenceServiceCmd {

	private List<BpmRtUserTaskIdentity> list;

	public SaveUserTaskIdentity(List<BpmRtUserTaskIdentity> list) {
		this.list=list;
	}

	@Override
	public Object execute() throws Exception {
		// A null list saves nothing and still reports true.
		if(list==null){
			return true;
		}
		for(BpmRtUserTaskIdentity bpmRtUserTaskIdentity:list){
			$save(bpmRtUserTaskIdentity);
		}
		return true;
	}

}
