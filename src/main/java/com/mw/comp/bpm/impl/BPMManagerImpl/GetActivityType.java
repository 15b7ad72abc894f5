package com.mw.comp.bpm.impl.BPMManagerImpl;

public class GetActivityType extends BPMManagerCmd{
	private String id;
	private boolean fromCache;
	/**
	 * Uses the cache by default. Pass false to force a rebuild from the definition manager.
	 */
	public GetActivityType(String id){
		this(id,true);
	}
	public GetActivityType(String id,boolean fromCache){
		this.id=id;
		this.fromCache=fromCache;
	}
	@Override
	public Object execute() throws Exception {
		return this.getActivityType(id,fromCache);
	}
}
