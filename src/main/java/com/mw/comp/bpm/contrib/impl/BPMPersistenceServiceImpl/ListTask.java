/*
 * Looks up one execution by id, preferring the thread cache over a database query and converting a
 * found row with toTask.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtExecution;
import com.mw.comp.bpm.runtime.task.Task;

import java.util.HashMap;
import java.util.Map;

public class ListTask extends BPMPersistenceServiceCmd {
	
	private String id;

	public ListTask(String id) {
		this.id=id;
	}

	@Override
	public Object execute() throws Exception {
		Task cache=ThreadCache.getExecution(id,true);
		if(cache!=null){
			return cache;
		}
		Map params=new HashMap<>();
		params.put("id", id);
		
		BpmRtExecution e=queryExecution(params).asObject(BpmRtExecution.class);
		// The cache is checked again after the query and still wins over the row; null comes back
		// only when neither has the execution.
		cache=ThreadCache.getExecution(id,true);
		if(cache!=null){
			return cache;
		}else if(e==null){
			return null;
		}
		
		return toTask(e);
	}

}
