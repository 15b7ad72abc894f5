/*
 * Marks the engine stopped, then calls the static clear on Flowchart and ShellExecutor, returning
 * true.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.shell.ShellExecutor;

public class StopService extends BPMServiceCmd {

	public StopService() {
	}

	@Override
	public Object run() throws Exception {
		setRunning( false );
		Flowchart.clear();
		ShellExecutor.clear();
		return true;
	}

}
