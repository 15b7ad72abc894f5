package com.mw.comp.bpm.impl.BPMManagerImpl;

public class GetProcessDefinition extends BPMManagerCmd{
	private String id;
	private boolean fromCache;
	/**
	 * Uses the cache by default. A missing record yields null, not an exception.
	 */
	public GetProcessDefinition(String id){
		this(id,true);
	}
	public GetProcessDefinition(String id,boolean fromCache){
		this.id=id;
		this.fromCache=fromCache;
	}
	@Override
	public Object execute() throws Exception {
		return this.getProcessDefinition(id,fromCache);
	}
}
