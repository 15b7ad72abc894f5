/*
 * Saves the given user task row as it stands, with no cache lookup or field changes, and returns
 * true.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.impl.model.BpmRtUserTask;

public class SaveUserTask extends BPMPersistenceServiceCmd {

	private BpmRtUserTask userTask;

	public SaveUserTask(BpmRtUserTask userTask) {
		this.userTask = userTask;
	}

	@Override
	public Object execute() throws Exception {
		$save(userTask);
		return true;
	}

}
