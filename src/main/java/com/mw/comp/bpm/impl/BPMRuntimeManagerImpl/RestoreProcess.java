/*
 * Resumes a suspended process. A null id, a missing row, or a row whose status is not SUSPENDED
 * yields false. Otherwise any given variables are put in the thread cache, and the stored status
 * column and the in-memory process are both set to running. The process is then saved and a
 * "restored" event is fired.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.comp.bpm.BPMState;
import com.mw.comp.bpm.cache.ThreadCache;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.Map;

public class RestoreProcess extends BPMRuntimeManagerCmd{
	private String id;
	private Map params;
	public RestoreProcess(String id, Map params){
		this.id = id; 
		this.params = params;
	}
	
	@Override
	protected Object run()throws Exception{
        if(null == id) return false;		
		BpmRtProcess model = getProcessModel(id);
		if(null == model) return false;
		
		com.mw.comp.bpm.runtime.process.Process p = toProcess(model);
		if(null != params)
		    ThreadCache.setVariables(params);
		
        // The row update and p.save() both record the new status: one through the stored model
        // column, the other through the process object.
        $update(BpmRtProcess.class, id, new Object[]{"status", BPMState.RUNNING.text()});
        p.setStatus("running");
        p.save();
        p.fireEvent("restored", toProcessEntity(model));	    
		return true;
	}
	
	// only a suspended process can be restored
	private BpmRtProcess getProcessModel(String id){
		BpmRtProcess p = $get(BpmRtProcess.class, id);
		if(null == p) return null;	    
	    try{
	    	    BPMState state = BPMState.fromText(p.getStatus());
  	        if(state != BPMState.SUSPENDED) return null;
  	        
		    return p;
	    }catch (Exception e){
	    	    return null;
	    }		
	}

}
