/** Stand-in for the maker's component framework, written from this project's callers: one attribute of a component definition. */
package com.ml.comp.engine;

public class AttributeDefinition {

	private final String name;
	private final Object value;
	private final String type;

	public AttributeDefinition(String name, Object value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/** "" = untyped */
	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getValueText() {
		return null == value ? null : String.valueOf(value);
	}
}
