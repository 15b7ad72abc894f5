/*
 * Suspends a running process found in the thread cache. It throws for a null id, an unknown
 * process, or a status other than "running". Otherwise it stores any variables, sets the status to
 * "suspend", saves it, fires a "suspended" event and returns true.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.cache.ThreadCache;

import java.util.Map;

public class SuspendProcess extends BPMRuntimeManagerCmd {	
	private String id;
	private Map params;	
	public SuspendProcess(String id, Map params ){
		this.id = id;
		this.params = params;
	}
	
	@Override
	protected Object run() throws Exception{
        if(id == null){
		    throw new Exception("入参错误!");
	    }	
        com.mw.comp.bpm.runtime.process.Process p = ThreadCache.getProcess(id);
        if(p == null)
        	    throw new Exception("流程不存在!");
        // Only this state check throws ServiceException; the input and lookup checks throw a plain
        // Exception.
        if(!"running".equals(p.getStatus()))
        	    throw new ServiceException("当前流程不是运行中状态!");
        
        if(null != params) ThreadCache.setVariables(params);
        p.setStatus("suspend");
        p.save();
	    p.fireEvent("suspended", toProcessEntity(p)); 
	    return true;
	}

}
