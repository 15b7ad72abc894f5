/** Stand-in for the maker's component framework, written from this project's callers: a component definition (process, activity, flow or activity type). */
package com.ml.comp.engine;

import com.ml.comp.engine.impl.PropertiesImpl;

import java.util.List;
import java.util.Map;

public interface ComponentDefinition {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getScript();

	boolean isAbstract();

	String getExtendComponentId();

	Object getProperty(String name);

	void setProperty(String name, Object value);

	Object getAttributeValue(String name);

	/** Never null. */
	List<AttributeDefinition> getAttributes();

	/** Null when absent. */
	AttributeDefinition getAttribute(String name);

	boolean hasAttribute(String name);

	/** type "" = untyped */
	void setAttribute(String name, Object value, String type);

	long getLastModified();

	void setLastModified(long lastModified);

	int getSn();

	void setSn(int sn);

	/** The children under name ("ACTIVITY", "SEQUENCE-FLOW") as full definitions; null when absent. */
	List<ComponentDefinition> getItems(String name);

	/** Makes toMap() current. */
	void flush();

	/** A Serializable snapshot in the layout DefUtils.decodeDefinition(Map) reads. */
	Map toMap();

	/** Rebuilds this definition from the map held by properties. */
	void setProperties(PropertiesImpl properties);
}
