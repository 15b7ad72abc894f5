/*
 * Returns one process definition either by id, through the shared cache, or by type and version
 * straight from the pd.query SQL with no caching, in which case the result may be null.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

import com.mw.comp.bpm.impl.__ProcessDefinition;
import com.mw.comp.bpm.impl.model.BpmProcessDef;

public class GetProcessDefinition extends BPMManagerCmd{
	private String id;
	private boolean fromCache;
	private String type;
	private Integer version;
	public GetProcessDefinition(String id){
		this.id=id;
		this.fromCache=true;
	}
	/**
	 * Passing refresh true sets fromCache false, which forces a rebuild that also replaces the
	 * cached entry.
	 */
	public GetProcessDefinition(String id,boolean refresh){
		this.id=id;
		this.fromCache=!refresh;
	}
	/**
	 * The definition of the given type and version, or null.
	 */
	public GetProcessDefinition(String type,int version){
		this.type=type;
		this.version=version;
	}
	@Override
	public Object execute() throws Exception {
		// Only the type-and-version constructor sets version, so a null version selects the id
		// path.
		if(null!=version){
			BpmProcessDef m=this.sql("pd.query").cp("type", type).cp("version", version)
				.exec().asObject(BpmProcessDef.class);
			return null==m?null:new __ProcessDefinition(m);
		}
		return this.getProcessDefinition(id,fromCache);
	}
}
