/*
 * Deletes every runtime and history process with a given businessId and then notifies the
 * extension once. Both lists are read before any deletion. The result counts only the matched
 * processes, for example 2 runtime plus 3 history gives 5, not the children removed by recursion.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmHiProcess;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteProcessByBusiness extends BPMRuntimeManagerCmd {

	private String businessId = null;
	private Map params = null;

	public DeleteProcessByBusiness(String businessId, Map params) {
		this.businessId = businessId;
		this.params = params;
	}

	protected Object run() throws Exception {
		if(businessId == null){
			throw new ServiceException("入参businessId不能为空!");
		}
		// Saving is switched off and the caller's variables are put into ThreadCache before the
		// queries run.
		ThreadCache.setSave(false);
		if(null != params){
			ThreadCache.setVariables(this.params);
		}
		
		Map q = null;
		q = new HashMap();
		q.put("businessId", businessId);
		List<BpmRtProcess> list = queryProcess(q).asObjects(BpmRtProcess.class);
		List<BpmHiProcess> l  = queryHistoryProcess(q).asObjects(BpmHiProcess.class);
		// When nothing matches, the command returns 0 without calling processDeletedByBusiness.
		if(list.size() == 0 && l.size() == 0){
			return 0;
		}
		for(BpmRtProcess bpmRtProcess : list){
			this.deleteProcess(bpmRtProcess);
		}
		for(BpmHiProcess hisProcess : l){
			this.deleteHistoryProcess(hisProcess);
		}
		// A false from the extension throws after every deletion has been issued.
		if(!getBPMExtension().processDeletedByBusiness(businessId, params)){
			throw new Exception("通过流程业务ID删除流程后处理失败.");
		}
		
		return list.size() + l.size();
	}
}
