/*
 * Deletes one process by id. The runtime table is tried first, and the history table only when no
 * runtime row has that id.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.HashMap;
import java.util.Map;

public class DeleteProcess extends BPMRuntimeManagerCmd {

	private String id = null;
	private Map params = null;

	public DeleteProcess(String id, Map params) {
		this.id = id;
		this.params = params;
	}

	protected Object run() throws Exception {
		// A null id throws before ThreadCache is touched.
		if(id == null){
			throw new ServiceException("入参id不能为空!");
		}
		// Saving is switched off and the caller's variables are put into ThreadCache before any
		// deletion begins.
		ThreadCache.setSave(false);
		if(null != params){
			ThreadCache.setVariables(this.params);
		}
		
		Map q = null;
		q = new HashMap();
		q.put("id", id);
		BpmRtProcess bpmRtProcess = queryProcess(q).asObject(BpmRtProcess.class);
		if(bpmRtProcess != null){
			this.deleteProcess(bpmRtProcess);
			return true;
		}
		
		BpmHiProcess hisProcess  = queryHistoryProcess(q).asObject(BpmHiProcess.class);
		if(hisProcess != null){
			this.deleteHistoryProcess(hisProcess);
		}
		// Returns true even when neither table has the id.
		return true;
	}
}
