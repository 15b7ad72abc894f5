/*
 * Returns the system name read from a new BPMServiceManager, run inside the base command's
 * transactional execute.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMServiceManager;

public class GetSystemName extends BPMServiceCmd {

	public GetSystemName() {
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager bpmServiceManager = new BPMServiceManager();
		return bpmServiceManager.getSystemName();
	}

}
