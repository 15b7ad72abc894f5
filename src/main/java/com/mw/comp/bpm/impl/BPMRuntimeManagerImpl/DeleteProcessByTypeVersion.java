/*
 * Deletes every runtime and history process matching both a type and a version, then calls
 * processDeletedByTypeVersion once. Both lists are read before any deletion. The count returned
 * covers only the matched processes, for example 2 runtime plus 2 history gives 4.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteProcessByTypeVersion extends BPMRuntimeManagerCmd {

	private String type = null;
	private int version = 0;
	private Map params = null;

	public DeleteProcessByTypeVersion(String type,int version, Map params) {
		this.type = type;
		this.version = version;
		this.params = params;
	}

	protected Object run() throws Exception {
		if(type == null){
			throw new ServiceException("入参type不能为空!");
		}
		// Saving is switched off and the caller's variables are put into ThreadCache before the
		// queries run.
		ThreadCache.setSave(false);
		if(null != params){
			ThreadCache.setVariables(this.params);
		}
		
		Map q = null;
		q = new HashMap();
		q.put("type", type);
		// version is an int, so it always joins the query, and the default of 0 filters on version
		// 0.
		q.put("version", version);
		List<BpmRtProcess> list = queryProcess(q).asObjects(BpmRtProcess.class);
		List<BpmHiProcess> l  = queryHistoryProcess(q).asObjects(BpmHiProcess.class);
		// When nothing matches, the command returns 0 and the extension is not called.
		if(list.size() == 0 && l.size() == 0){
			return 0;
		}
		for(BpmRtProcess bpmRtProcess : list){
			this.deleteProcess(bpmRtProcess);
		}
		for(BpmHiProcess hisProcess : l){
			this.deleteHistoryProcess(hisProcess);
		}
		
		// A false from the extension throws after all deletions have been issued.
		if(!getBPMExtension().processDeletedByTypeVersion(type, version, params)){
			throw new Exception("删除指定类型的指定版本的流程后处理失败.");
		}
		
		return list.size() + l.size();
	}
}
