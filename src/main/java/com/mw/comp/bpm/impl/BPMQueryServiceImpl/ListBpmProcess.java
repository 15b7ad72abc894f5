/*
 * Lists BpmProcess rows through list.bpmProcess, using the caller's whole map as query parameters,
 * paged when start and limit allow it.
 */
package com.mw.comp.bpm.impl.BPMQueryServiceImpl;

import com.mw.comp.bpm.impl.entity.BpmProcess;
import com.mw.utils.xt;

import java.util.Map;

public class ListBpmProcess extends BPMQueryServiceCmd {

	private Map params = null;
	private int start = 0;
	private int limit = 0;

	public ListBpmProcess(Map params) {
		this.params = params;
	}

	@Override
	protected Object run() throws Exception {
		// A null map returns null, not an empty list.
		if (null == params) {
			return null;
		}
		start = xt.vi(params.get("start"));
		limit = xt.vi(params.get("limit"));
		// Paging needs start >= 0 and limit >= 1. For example, start 20 and limit 10 returns one
		// page, while a limit of 0 returns the full list.
		if ((start < 0) || (limit < 1)) {
			return sql("list.bpmProcess").cp(params).exec().asObjects(
					BpmProcess.class);
		} else {
			return sql("list.bpmProcess").cp(params).exec().asPaging(
					BpmProcess.class, start, limit);
		}
	}

}
