/*
 * Creates or updates one process definition from a map of submitted fields. The map is copied onto
 * a BpmProcessDef. A blank or unknown id makes a new record with a fresh version, while an
 * existing record receives the submitted values. The record's fields are then merged back into the
 * map, the whole map is stored as the record's JSON data, and the save runs through the definition
 * manager's save interceptors, which return the enriched map.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.ml.comp.core.Context;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.Interceptable;
import com.ml.comp.engine.impl.def.SaveComponentInterceptor;
import com.ml.comp.utils.interceptor.InterceptExecutor;
import com.mw.comp.bpm.impl.BPMEngineException;
import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.converter.Converter;
import com.mw.converter.JsonConverter;
import com.mw.utils.BeanUtils;
import com.mw.utils.xt;

import java.util.Map;

/**保存流程图
 */
public class SaveProcessDefinition extends BPMManagerCmd{
	private Map data;
	private String userName;
	public SaveProcessDefinition(Map data,String userName){
		this.data=data;
		this.userName=userName;
	}
	public boolean requireTransaction() {
		return true;
	}
	public Object execute() throws Exception {
        BpmProcessDef fc=new BpmProcessDef();
        Converter.populate(fc, this.data);
        String id=xt.vs(fc.getId());
        boolean isNew=id.length()<1;
        String user=this.userName;
        BpmProcessDef old=null;
        // An id that names no stored record is treated as new, and the given id is kept below.
        if(!isNew){
        		old=this.$get(BpmProcessDef.class, id);
        		if(null==old){
        			isNew=true;
        		}
        }
        String type=xt.vs(fc.getType());
        if(isNew){
        		if(type.length()<1){
        			fc.setType(xt.uuid());
        		}
			// The version is one more than pd.version.max for the type as read from the data, so a
			// maximum of 3 gives version 4.
			int version=this.sql("pd.version.max").cp("type", type).exec().asInt()+1;
			if(id.length()<1){
				id=xt.uuid();
			}
			old=fc;
			old.setId(id);
			old.setVersion(version);
			old.setCreator(user);
			old.setCreateTime(this.currentTime());
			old.setStatus("正常");
		}else{
			// An existing definition must carry a type, while only new ones get a generated one.
			if(type.length()<1){
				throw new BPMEngineException("流程类型不能为空");
			}
			Converter.copyProps(fc, old, "createTime","creator","publisher","lastPublishTime","data");
		}
        old.setModifier(user);
        old.setLastModifyTime(this.currentTime());
        // The stored fields, such as id and version, are written into the submitted map before it
        // is serialized, so both the JSON data and the returned map carry them. The data field is
        // removed so that the old JSON is not nested inside the new JSON.
        Map m = BeanUtils.bean2Map(old);
        m.remove("data");
		data.putAll(m);
        old.setData(JsonConverter.obj2jos(this.data));
        
        InterceptContext ctx=new InterceptContext();
    		// The definition is decoded from the enriched map, so the interceptors see the final
    		// id and version.
    		ComponentDefinition def=DefUtils.decodeDefinition(this.data);
        ctx.setDefinition(def);
        ctx.setCommandContext(Context.getCommandContext());
        ctx.setInterceptors(this.getService(DefinitionManager.class).getDefinitionInterceptors(def));
        return new InterceptExecutor().execute(new SaveCommand(old),ctx);
	}
	private class SaveCommand implements Interceptable{
		BpmProcessDef sc;
		private SaveCommand(BpmProcessDef sc){
			this.sc=sc;
		}
		public Class<? extends Object> getInterceptorType() {
			return SaveComponentInterceptor.class;
		}
		public Object execute(InterceptContext interceptContext) throws Exception {
			SaveProcessDefinition.this.$save(sc);
			return SaveProcessDefinition.this.data;
		}
	}
}
