/*
 * Deletes one task: first its async jobs and user tasks, keyed by executionId, then the execution
 * row itself by id. It always reports true.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class DeleteTask extends BPMPersistenceServiceCmd {

	private String id;

	public DeleteTask(String id) {
		this.id = id;
	}

	@Override
	public Object execute() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("executionId", id);
		deleteAsyncJob(params, true);
		deleteUserTask(params, true);
		params.clear();
		params.put("id", id);
		deleteExecution(params, true);
		return true;
	}
}
