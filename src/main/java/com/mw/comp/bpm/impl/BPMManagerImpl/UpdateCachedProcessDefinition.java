/*
 * Reloads one process definition from storage into the shared cache, and yields null if the record
 * is gone.
 */
package com.mw.comp.bpm.impl.BPMManagerImpl;

public class UpdateCachedProcessDefinition extends BPMManagerCmd{
	private String id; 
	public UpdateCachedProcessDefinition(String id){
		this.id=id;
	}
	@Override
	protected Object execute() throws Exception {
		return this.updateCachedProcessDefinition(id);
	}
}
