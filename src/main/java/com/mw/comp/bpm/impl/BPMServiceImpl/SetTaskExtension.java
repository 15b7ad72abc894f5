/*
 * Registers the given task extension through BPMServiceManager's static setter, returning true
 * once the call completes without throwing.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMServiceManager;
import com.mw.comp.bpm.BPMTaskExtension;

public class SetTaskExtension extends BPMServiceCmd {

	private BPMTaskExtension taskExtension;

	public SetTaskExtension(BPMTaskExtension taskExtension) {
		this.taskExtension = taskExtension;
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager.setTaskExtension(taskExtension);
		return true;
	}

}
