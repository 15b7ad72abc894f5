/*
 * Registers the given model service through BPMServiceManager's static setter, returning true once
 * the call completes without throwing.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMModelService;
import com.mw.comp.bpm.BPMServiceManager;

public class SetModelService extends BPMServiceCmd {

	private BPMModelService modelService;

	public SetModelService(BPMModelService modelService) {
		this.modelService = modelService;
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager.setModelService(modelService);
		return true;
	}

}
