/*
 * Registers the given expression service through BPMServiceManager's static setter and returns
 * true once that call completes; an exception from it propagates through execute.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMExpressionService;
import com.mw.comp.bpm.BPMServiceManager;

public class SetExpressionService extends BPMServiceCmd {

	private BPMExpressionService expressionService;

	public SetExpressionService(BPMExpressionService expressionService) {
		this.expressionService = expressionService;
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager.setExpressionService(expressionService);
		return true;
	}

}
