package com.mw.comp.bpm.impl.BPMManagerImpl;

public class GetActivityType extends BPMManagerCmd{
	private String id;
	private boolean fromCache;
	/**
	 * Uses the cache by default. Pass refresh true to force a rebuild from the definition manager.
	 */
	public GetActivityType(String id){
		this.id=id;
		this.fromCache=true;
	}
	public GetActivityType(String id,boolean refresh){
		this.id=id;
		this.fromCache=!refresh;
	}
	@Override
	public Object execute() throws Exception {
		return this.getActivityType(id,fromCache);
	}
}
