/*
 * Returns a runtime user task by id, looked up only through ThreadCache, with no separate query as
 * fallback.
 */
package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;

public class GetBpmRtUserTask extends BPMQueryServiceCmd {

	private String taskId = null;

	public GetBpmRtUserTask(String taskId) {
		this.taskId = taskId;
	}

	@Override
	protected Object run() throws Exception {
		return ThreadCache.getUserTaskById(this.taskId);
	}
}
