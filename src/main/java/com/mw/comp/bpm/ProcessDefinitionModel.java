/*
 * Read-only view of a stored process definition: identity, classification, version and raw data.
 */
package com.mw.comp.bpm;

public interface ProcessDefinitionModel {
	public String getId();
	public String getName();
	public String getCategory();
	public String getType();
	public Integer getVersion();
	public String getData();
}
