/*
 * Deletes process definition records by id after checking that none has running or suspended
 * process instances, and returns the sum of the counts the deletions report. For each id, both
 * status queries run first and then Flowchart.clear is called. After that, the definition is
 * loaded through the shared cache and removed inside an interceptor chain, so the definition
 * manager's delete interceptors run around the removal.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.DefinitionManager;
import com.ml.comp.engine.impl.def.DeleteComponentInterceptor;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.Interceptable;
import com.ml.comp.utils.interceptor.InterceptExecutor;
import com.mw.ServiceException;
import com.mw.comp.bpm.chart.Flowchart;
import com.mw.comp.bpm.impl.__ProcessDefinition;
import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.comp.bpm.impl.model.BpmRtProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**删除流程图
 */
public class DeleteProcessDefinition extends BPMManagerCmd {
	
	private String[] ids;
	
	public DeleteProcessDefinition(String[] ids) {
		this.ids=ids;
	}
	
	public Object execute() throws Exception {
		int count=0;
		for(String id:ids){
			Map q=new HashMap();
			// A running instance of this definition stops the whole command with an exception, and
			// by then ids earlier in the array have already gone through the deletion below.
			q.put("definitionId",id);
			q.put("status","运行中");
			List<BpmRtProcess> list =queryProcess(q).asObjects(BpmRtProcess.class);
			if(list!=null&&list.size()>0){
				throw new ServiceException("要删除的流程图有正在运行的流程.");
			}
			q=new HashMap();
			q.put("definitionId",id);
			q.put("status","已挂起");
			list =queryProcess(q).asObjects(BpmRtProcess.class);
			if(list!=null&&list.size()>0){
				throw new ServiceException("要删除的流程图有已挂起的流程.");
			}
			Flowchart.clear(id);
			
			// The definition is loaded here because the interceptor context needs its data and its
			// interceptors. The cache entry this may create is removed again inside DeleteCommand.
			__ProcessDefinition def=this.getProcessDefinition(id,true);
			// A definition that is already gone counts nothing.
			if(def==null){
				continue;
			}
			
			InterceptContext ctx=new InterceptContext();
	        	ctx.setDefinition(def.getData());
	        	ctx.setCommandContext(Context.getCommandContext());
	        	ctx.setInterceptors(this.getService(DefinitionManager.class).getDefinitionInterceptors(def.getData()));
	        	// Each removal result is unboxed as an Integer and added to the total, so the
	        	// return value counts only ids that still had a definition.
	        	count+=(Integer)new InterceptExecutor().execute(new DeleteCommand(def),ctx);
		}
		return count;
	}
	private class DeleteCommand implements Interceptable{
		__ProcessDefinition def;
		private DeleteCommand(__ProcessDefinition def){
			this.def=def;
		}
		public Class<? extends Object> getInterceptorType() {
			return DeleteComponentInterceptor.class;
		}
		public Object execute(InterceptContext interceptContext) throws Exception {
			DeleteProcessDefinition.this.deleteCachedProcessDefinition(def.getId());
	        	return DeleteProcessDefinition.this.$removeById(BpmProcessDef.class, def.getId());
		}
	}
}
