package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;

public class GetBpmRtProcess extends BPMQueryServiceCmd {

	private String processId = null;

	public GetBpmRtProcess(String processId) {
		this.processId = processId;
	}

	@Override
	protected Object run() throws Exception {
		// Reads the process through ThreadCache rather than a SQL query.
		return ThreadCache.getBpmProcess(this.processId);
	}
}
