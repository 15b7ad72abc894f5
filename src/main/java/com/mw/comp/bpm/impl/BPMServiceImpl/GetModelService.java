/*
 * Returns the model service read from a new BPMServiceManager, run inside the base command's
 * transactional execute.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMServiceManager;

public class GetModelService extends BPMServiceCmd {

	public GetModelService() {
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager bpmServiceManager = new BPMServiceManager();
		return bpmServiceManager.getModelService();
	}

}
