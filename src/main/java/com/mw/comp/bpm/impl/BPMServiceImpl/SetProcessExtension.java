/*
 * Registers the given process extension through BPMServiceManager's static setter, returning true
 * once the call completes; exceptions propagate through execute.
 */
package com.mw.comp.bpm.impl.BPMServiceImpl;

import com.mw.comp.bpm.BPMProcessExtension;
import com.mw.comp.bpm.BPMServiceManager;

public class SetProcessExtension extends BPMServiceCmd {

	private BPMProcessExtension processExtension;

	public SetProcessExtension(BPMProcessExtension processExtension) {
		this.processExtension = processExtension;
	}

	@Override
	public Object run() throws Exception {
		BPMServiceManager.setProcessExtension(processExtension);
		return true;
	}

}
