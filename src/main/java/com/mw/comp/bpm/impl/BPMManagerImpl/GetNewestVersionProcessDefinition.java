/*
 * Looks up the newest runtime process definition of one type through the pd.query SQL and wraps
 * it, returning null when no row matches, without using the shared cache.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.mw.comp.bpm.impl.__ProcessDefinition;
import com.mw.comp.bpm.impl.model.BpmProcessDef;

public class GetNewestVersionProcessDefinition extends BPMManagerCmd{
	private String type;
	public GetNewestVersionProcessDefinition(String type){
		this.type=type;
	}
	@Override
	public Object execute() throws Exception {
		BpmProcessDef m=this.sql("pd.query").cp("type", this.type)
				.cp("newest", true)
				.cp("runtime", true)
			.exec().asObject(BpmProcessDef.class);
		if(null==m){
			return null;
		}
		return new __ProcessDefinition(m);
	}
}
