/*
 * Loads runtime flowcharts via the model service, then marks the engine running; false without a
 * model service, true if already running.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

public class StartService extends BPMServiceCmd {

	public StartService() {
	}

	@Override
	public Object run() throws Exception {
		if (running())
			return true;

		if (impl.getModelService() == null) {
			return false;
		}

		impl.getModelService().listRuntimeFlowChart();

		setRunning( true );
		return true;
	}

}
