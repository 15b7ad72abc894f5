/*
 * Fetches one user task, first from the thread cache and then from storage, either by its own id
 * or by its execution id.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtUserTask;

public class ListUserTask extends BPMPersistenceServiceCmd {
	
	private String id;

	private String executionId;

	public ListUserTask(String id, String executionId) {
		this.id=id;
		this.executionId=executionId;
	}

	@Override
	public Object execute() throws Exception {
		// The id takes precedence over executionId; when both are null nothing is looked up and
		// null is returned.
		if(id!=null){
			BpmRtUserTask cache=ThreadCache.getUserTaskById(id,true);
			if(cache!=null){
				return cache;
			}
			return $get(BpmRtUserTask.class,id);
		}else if(executionId!=null){
			BpmRtUserTask cache=ThreadCache.getUserTask(executionId,true);
			if(cache!=null){
				return cache;
			}
			return $findOne(BpmRtUserTask.class,new Object[]{"executionId",executionId});
		}
		return null;
	}

}
