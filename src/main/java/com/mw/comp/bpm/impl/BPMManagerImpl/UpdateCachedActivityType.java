/*
 * Rebuilds one activity type from the definition manager and replaces its shared cache entry.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

public class UpdateCachedActivityType extends BPMManagerCmd{
	private String id; 
	public UpdateCachedActivityType(String id){
		this.id=id;
	}
	@Override
	protected Object execute() throws Exception {
		return this.updateCachedActivityType(id);
	}
}
