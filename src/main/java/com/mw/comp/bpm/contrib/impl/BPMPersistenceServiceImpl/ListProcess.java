/*
 * Returns one runtime process by id, or null when there is no row, preferring the thread cache.
 * The cache is checked again after the query, so an instance cached meanwhile is returned instead
 * of a second decoded copy.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.runtime.process.Process;

import java.util.HashMap;
import java.util.Map;

public class ListProcess extends BPMPersistenceServiceCmd {
	private String id;

	public ListProcess(String id) {
		this.id = id;
	}

	@Override
	public Object execute() throws Exception {
		Process cache = ThreadCache.getProcess(id, true);
		if (cache != null)
			return cache;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		BpmRtProcess p = queryProcess(params).asObject(BpmRtProcess.class);
		cache = ThreadCache.getProcess(id, true);
		if (cache != null)
			return cache;
		if (p == null)
			return null;
		return toProcess(p);
	}
}
