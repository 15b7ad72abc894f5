/*
 * Returns one stored process definition as a flat map, or null if there is no record. The JSON in
 * its data column is parsed, with an empty map used when parsing fails or yields null.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.mw.comp.bpm.impl.model.BpmProcessDef;
import com.mw.converter.JsonConverter;
import com.mw.utils.BeanUtils;

import java.util.HashMap;
import java.util.Map;

public class GetProcessDefinitionData extends BPMManagerCmd{
	private String id;
	public GetProcessDefinitionData(String id){
		this.id=id;
	}
	@Override
	public Object execute() throws Exception {
		BpmProcessDef fc=this.$get(BpmProcessDef.class, this.id);
		if(null==fc){
			return null;
		}
		Map d;
		try{
			d = JsonConverter.jos2obj(fc.getData(), Map.class);
		}catch(Exception e){
			d=null;
		}
		if(null==d){
			d=new HashMap();
		}
		Map m = BeanUtils.bean2Map(fc);
		m.remove("data");
		// The record's own fields are laid over the parsed JSON, so a record field wins over a
		// JSON key of the same name.
		d.putAll(m);
		return d;
	}
}
