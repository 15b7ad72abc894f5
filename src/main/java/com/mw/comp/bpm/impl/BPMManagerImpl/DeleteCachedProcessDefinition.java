/*
 * Drops one process definition from the shared cache and returns the removed entry, or null,
 * without touching storage.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

public class DeleteCachedProcessDefinition extends BPMManagerCmd{
	private String id; 
	public DeleteCachedProcessDefinition(String id){
		this.id=id;
	}
	@Override
	protected Object execute() throws Exception {
		return this.deleteCachedProcessDefinition(id);
	}
}
