/*
 * Drops one activity type from the shared cache and returns the removed entry, or null.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

public class DeleteCachedActivityType extends BPMManagerCmd{
	private String id; 
	public DeleteCachedActivityType(String id){
		this.id=id;
	}
	@Override
	protected Object execute() throws Exception {
		return this.deleteCachedActivityType(id);
	}
}
