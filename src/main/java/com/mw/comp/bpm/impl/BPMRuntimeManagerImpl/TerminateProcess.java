/*
 * Stops a process through the BPM service. It returns false for a null id or a process not found
 * in the thread cache, and throws if the service reports failure. On success it fires "terminated"
 * and returns true.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.comp.bpm.cache.ThreadCache;

import java.util.Map;

public class TerminateProcess extends BPMRuntimeManagerCmd {	
	private String id;
	private Map params;
	
	public TerminateProcess(String id, Map params){
		this.id = id;
		this.params = params;
	}
	
	@Override
	protected Object run() throws Exception{
        if(id == null){
		    return false;
	    }		
		
        com.mw.comp.bpm.runtime.process.Process p = ThreadCache.getProcess(id);
        if(p == null)
        	    return false;
		
        if(null != params) ThreadCache.setVariables(params);
        if(!getBPMService().stopProcess(id))
    	    throw new Exception("中止流程失败!");
	    // The event fires on the process object fetched before the stop, and passes the id, not an
	    // entity.
	    p.fireEvent("terminated", id);
	    return true;
	}

}
