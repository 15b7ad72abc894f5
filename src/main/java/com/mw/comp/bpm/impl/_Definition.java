/*
 * Base for process, activity and flow definitions, holding a component definition plus a map
 * snapshot of it. The definition field is transient, so after Java serialization only the map
 * survives and data() rebuilds a definition from it on first access. Every public accessor goes
 * through data(), and flush() refreshes the snapshot from the live definition.
 */
package com.mw.comp.bpm.impl;

import com.ml.comp.engine.AttributeDefinition;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.impl.PropertiesImpl;
import com.ml.comp.engine.impl._ComponentDefinition;
import com.mw.comp.bpm.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程基类定义
 */
public class _Definition {

	/** 对象的初始数据 */
	private Map data;

	/** 运行时处理器 */
	private transient volatile ComponentDefinition def;

	/**
	 * A null argument leaves both fields unchanged; otherwise the definition is flushed and its
	 * map snapshot taken, so later edits go to def until flush() is called again.
	 */
	protected void data(ComponentDefinition def) {
		if (null == def)
			return;
		this.def = def;
		def.flush();
		this.data = def.toMap();
	}

	/**
	 * Lets a serializable copy share this object's map snapshot without holding a live definition.
	 */
	protected void setRawData(Map data) {
		this.data = data;
	}

	protected Map getRawData() {
		return this.data;
	}

	protected ComponentDefinition data() {
		// 如果data为null，则直接返回null
		if (null == data)
			return null;
		// def存在时，直接返回
		if (null != def)
			return def;
		// def is transient, so after Java serialization only the map survives. This block rebuilds
		// def from the map, and the second check keeps two threads from both rebuilding it. def is
		// set only once it is whole, so the unlocked check above never sees it half-built.
		synchronized (this) {
			// 尝试再次获得def
			if (null != def)
				return def;
			ComponentDefinition d = new _ComponentDefinition();
			// Always true at this point because of the early return above; the map is wrapped as
			// the new definition's properties.
			if (null != data) {
				d.setProperties(new PropertiesImpl(data));
			}
			def = d;
		}
		return def;
	}

	/**
	 * Accessors like this one need data() to return a definition; when the map is null it returns
	 * null and the call throws NullPointerException.
	 */
	public String getId() {
		return data().getId();
	}

	public void setId(String id) {
		data().setId(id);
	}

	public String getName() {
		return data().getName();
	}

	public void setName(String name) {
		data().setName(name);
	}

	public String getContextId() {
		return (String) data().getAttributeValue("contextId");
	}

	public List<Attribute> getAttributes() {
		// Builds new wrappers on each call, one per attribute definition, in the definition's
		// order.
		List<Attribute> attributes = new ArrayList<Attribute>();
		List<AttributeDefinition> attributeDefinitions = data()
				.getAttributes();
		for (AttributeDefinition attributeDefinition : attributeDefinitions)
			attributes.add(new _Attribute(attributeDefinition));
		return attributes;
	}
	/**返回定义对象,用于将其中的自定义的属性和值转换为Map时用*/
	public ComponentDefinition getData() {
	    return data();
	}

	
	/**
	 * Keys are cast to String, so a non-String key throws ClassCastException; each entry is
	 * written with an empty third argument, as in setAttribute.
	 */
	@SuppressWarnings("unchecked")
	public void setAttributes(Map attributes) {
		for (Object object : attributes.entrySet()) {
			Map.Entry entry = (Map.Entry) object;
			data().setAttribute((String) entry.getKey(), entry.getValue(), "");
		}
	}
	
	public boolean hasAttribute(String id) {
		return data().hasAttribute(id);
	}

	public Attribute getAttribute(String id) {
		AttributeDefinition attributeDefinition = data().getAttribute(id);
		return attributeDefinition == null ? null: new _Attribute(attributeDefinition);
	}

	public Object getAttributeValue(String id) {
		return data().getAttributeValue(id);
	}

	public void setAttribute(String key, Object value) {
		data().setAttribute(key, value, "");
	}

	public long getLastModified() {
		return data().getLastModified();
	}

	public void setLastModified(long lastModified) {
		data().setLastModified(lastModified);
	}

	public String getDescription() {
		// For id "a1" and name "Approve" this yields "[ID: a1, NAME: Approve]"; subclasses that
		// override getId and getName change the text.
		return "[ID: " + this.getId() + ", " + "NAME: " + this.getName() + "]";
	}

	/**
	 * Does nothing when no live definition exists, so the existing map snapshot is kept.
	 */
	public void flush() {
		if (null != def) {
			def.flush();
			this.data = def.toMap();
		}
	}
}
