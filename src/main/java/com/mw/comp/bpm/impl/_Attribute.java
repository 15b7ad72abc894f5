/*
 * Copies name, type, value and value text from an AttributeDefinition once, in the constructor.
 * The getters return the stored copies, and the definition object itself is not kept.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.engine.AttributeDefinition;
import com.mw.comp.bpm.Attribute;

import java.io.Serializable;

/**
 * 属性参数：复制 AttributeDefinition 的名称、类型和值，自身可序列化。
 */
public class _Attribute implements Attribute, Serializable {
	private String name;
	private String type;
	private Object value;
	private String valueText;

	public _Attribute(AttributeDefinition def) {
		this.name = def.getName();
		this.type = def.getType();
		this.value = def.getValue();
		this.valueText = def.getValueText();
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The text is stored as a String but returned as Object.
	 */
	public Object getValueText() {
		return valueText;
	}
}
