/*
 * Marks process definitions as unloaded after checking that none has running or suspended
 * instances. It then updates the status of every id in one call and returns that call's result.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.mw.ServiceException;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnloadProcessDefinition extends BPMManagerCmd{
	private String[] ids;
	
	public UnloadProcessDefinition(String[] ids){
		this.ids=ids;
	}

	public Object execute() throws Exception {
		for(String id:ids){
			Map q=new HashMap();
			q.put("definitionId",id);
			q.put("status","运行中");
			// The message carries the count, so two running instances give [2]. The checks for
			// every id finish before any status changes, though Flowchart.clear has already been
			// called for the earlier ids.
			List<BpmRtProcess> list =queryProcess(q).asObjects(BpmRtProcess.class);
			if(list!=null&&list.size()>0){
				throw new ServiceException("要删除的流程图有正在运行的流程["+list.size()+"]个");
			}
			q=new HashMap();
			q.put("definitionId",id);
			q.put("status","已挂起");
			list =queryProcess(q).asObjects(BpmRtProcess.class);
			if(list!=null&&list.size()>0){
				throw new ServiceException("要删除的流程图有已挂起的流程["+list.size()+"]个");
			}
			
			Flowchart.clear(id);
		}
		return this.$update(BpmProcessDef.class, ids,
				"status","已卸载");
	}
	
}
