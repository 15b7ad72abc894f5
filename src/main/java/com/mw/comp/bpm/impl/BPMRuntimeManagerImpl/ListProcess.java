/*
 * Runs the inherited process query with the caller's parameter map, then turns each result row
 * into a ProcessEntity. When "paging" is set, the rows come from one page cut by "start" and
 * "limit", and the Paging object is returned with its data swapped for the entities; otherwise a
 * plain list is returned.
 */
package com.mw.comp.bpm.impl.BPMRuntimeManagerImpl;

import com.mw.comp.bpm.rt.ProcessEntity;
import com.mw.sql.Paging;
import com.mw.sql.tsql.Result;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListProcess extends BPMRuntimeManagerCmd {	
	private Map params;
	
	public ListProcess( Map params) {
		this.params =  params;
	}
	
	@Override
    protected Object run() throws Exception{
	   
	    Result r = queryProcess(params);
	   
        // queryProcess has already seen the map; these remove calls then take "paging", "start"
        // and "limit" out of the caller's map.
        boolean paging = xt.vb(params.remove("paging"));	    
        
        Paging p;
        List<Map> pl;
        if(paging){
        	    p  = r.asPaging(xt.vi(params.remove("start")), 
        	    	    xt.vi(params.remove("limit")));  
        	    pl = p.getData();
        	    
        }else{
        	    p = null;
        	    pl =r.asMaps();
        }
       
        List<ProcessEntity> pel = new ArrayList<ProcessEntity>(pl.size());
	    for (Map m : pl) {
	    	    pel.add(toProcessEntity(m));
	    }
	   
	    // The Paging keeps its own paging fields and only has its row maps replaced by the
	    // entities.
	    if(null != p){
	        	p.setData(pel);
	    }	    
	   
	    return null != p ? p : pel;
	}  
}
