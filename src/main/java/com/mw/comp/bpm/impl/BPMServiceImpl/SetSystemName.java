/*
 * Sets the system name by calling an instance setter on a freshly created BPMServiceManager, then
 * returns true.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMServiceManager;

public class SetSystemName extends BPMServiceCmd {

	private String systemName;

	public SetSystemName(String systemName) {
		this.systemName = systemName;
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager bpmServiceManager = new BPMServiceManager();
		bpmServiceManager.setSystemName(systemName);
		return true;
	}

}
