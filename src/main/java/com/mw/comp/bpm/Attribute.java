/*
 * Read-only named, typed attribute exposing a raw value and a text value.
 */
package com.mw.comp.bpm;

/**
 * 属性参数
 */
public interface Attribute {
	public String getName();
	public String getType();
	public Object getValue();
	public Object getValueText();
}
