/*
 * Lists the child processes of a parent id by merging persisted rows with the thread's global
 * process cache. A cached process is preferred over its row. Cached processes that have no row are
 * appended. Every cached process returned is also registered through ThreadCache.setProcess.
 */
package com.mw.comp.bpm.contrib.impl.BPMPersistenceServiceImpl;

import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtProcess;
import com.mw.comp.bpm.runtime.process.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListSubProcess extends BPMPersistenceServiceCmd {
	
	private String id;

	public ListSubProcess(String id) {
		this.id=id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object execute() throws Exception {
		Map params=new HashMap<>();
		params.put("parentId", id);
		
		Map<String,Process> global=ThreadCache.getGlobalProcesses();
		List<BpmRtProcess> pl=queryProcess(params).asObjects(BpmRtProcess.class);
		List<Process> list=new ArrayList<>();
		for(BpmRtProcess p:pl){
			// Removing the entry here keeps the second loop from adding it twice, so a cached
			// process whose pid no longer matches is dropped entirely even though its row names
			// this parent.
			Process cache=global.remove(p.getId());
			if(cache!=null){
				if(id!=null&&!id.equals(cache.getPid())){
					continue;
				}
				ThreadCache.setProcess(cache.getId(), cache);
				list.add(cache);
			}else{
				list.add(toProcess(p));
			}
		}
		// processes only known to the global cache (not yet persisted)
		for(Iterator<String> it=global.keySet().iterator();it.hasNext();){
			Process p=global.get(it.next());
			// A null id applies no parent filter, so every remaining cached process is included.
			if(id!=null&&!id.equals(p.getPid())){
				continue;
			}
			ThreadCache.setProcess(p.getId(), p);
			list.add(p);
		}
		return list;
	}

}
