/*
 * Returns the runtime process for an id, taking the copy held in ThreadCache for the current
 * thread when there is one.
 */
package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

public class GetBpmRtProcess extends BPMQueryServiceCmd {

	private String processId = null;

	public GetBpmRtProcess(String processId) {
		this.processId = processId;
	}

	@Override
	protected Object run() throws Exception {
		// Reads the process through ThreadCache, else the stored row.
		BpmRtProcess p = ThreadCache.getBpmProcess(this.processId);
		// $get is reached only when the cache returns null; it loads BpmRtProcess by the same id.
		return p != null ? p : $get(BpmRtProcess.class, this.processId);
	}
}
