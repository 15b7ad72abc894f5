/**
 * Stand-in for the maker's component framework, written from this project's callers: a component definition held
 * as fields. Map layout (decodeDefinition(Map), toMap(), PropertiesImpl(Map)): { "id", "name", "script",
 * "extendComponentId", "abstract": bool, "lastModified": long, "sn": int, "attributes": {name: value},
 * "properties": {name: value}, "ACTIVITY": [child maps], "SEQUENCE-FLOW": [child maps] }; any other top-level key is
 * kept and given back by toMap() unchanged.
 */
package com.ml.comp.engine.impl;

import com.ml.comp.engine.AttributeDefinition;
import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefUtils;
import com.mw.utils.xt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class _ComponentDefinition implements ComponentDefinition {

	private static final List<String> ITEMS = Arrays.asList("ACTIVITY", "SEQUENCE-FLOW");
	private static final List<String> KEYS = Arrays.asList("id", "name", "script", "extendComponentId", "abstract",
			"lastModified", "sn", "attributes", "properties", "ACTIVITY", "SEQUENCE-FLOW");

	String id;
	String name;
	String script;
	String extendComponentId;
	boolean isAbstract;
	long lastModified;
	int sn;
	Map<String, AttributeDefinition> attributes = new LinkedHashMap<String, AttributeDefinition>();
	Map<String, Object> properties = new LinkedHashMap<String, Object>();
	Map<String, List<ComponentDefinition>> items = new LinkedHashMap<String, List<ComponentDefinition>>();
	Map<Object, Object> others = new LinkedHashMap<Object, Object>();

	public _ComponentDefinition() {
	}

	public void setProperties(PropertiesImpl p) {
		Map m = p.map;
		others = new LinkedHashMap<Object, Object>(m);
		others.keySet().removeAll(KEYS);
		id = str(m.get("id"));
		name = str(m.get("name"));
		script = str(m.get("script"));
		extendComponentId = str(m.get("extendComponentId"));
		isAbstract = xt.vb(m.get("abstract"));
		Object lm = m.get("lastModified");
		lastModified = lm instanceof Number ? ((Number) lm).longValue()
				: xt.vs(lm).length() < 1 ? 0 : Long.parseLong(xt.vs(lm).trim());
		sn = xt.vi(m.get("sn"));
		attributes = new LinkedHashMap<String, AttributeDefinition>();
		Map a = (Map) m.get("attributes");
		if (null != a)
			for (Object o : a.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				setAttribute(String.valueOf(e.getKey()), e.getValue(), "");
			}
		properties = new LinkedHashMap<String, Object>();
		Map pr = (Map) m.get("properties");
		if (null != pr)
			for (Object o : pr.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				properties.put(String.valueOf(e.getKey()), e.getValue());
			}
		items = new LinkedHashMap<String, List<ComponentDefinition>>();
		for (String kind : ITEMS) {
			List l = (List) m.get(kind);
			if (null == l)
				continue;
			List<ComponentDefinition> children = new ArrayList<ComponentDefinition>();
			for (Object o : l)
				children.add(DefUtils.decodeDefinition((Map) o));
			items.put(kind, children);
		}
	}

	private static String str(Object o) {
		return null == o ? null : String.valueOf(o);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScript() {
		return script;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public String getExtendComponentId() {
		return extendComponentId;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getAttributeValue(String name) {
		AttributeDefinition a = attributes.get(name);
		return null == a ? null : a.getValue();
	}

	public List<AttributeDefinition> getAttributes() {
		return new ArrayList<AttributeDefinition>(attributes.values());
	}

	public AttributeDefinition getAttribute(String name) {
		return attributes.get(name);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public void setAttribute(String name, Object value, String type) {
		attributes.put(name, new AttributeDefinition(name, value, type));
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public List<ComponentDefinition> getItems(String name) {
		List<ComponentDefinition> l = items.get(name);
		return null == l ? null : new ArrayList<ComponentDefinition>(l);
	}

	/** toMap() always reads the current fields, so there is nothing to write back. */
	public void flush() {
	}

	public Map toMap() {
		HashMap m = (HashMap) copy(others);
		m.put("id", id);
		m.put("name", name);
		m.put("script", script);
		m.put("extendComponentId", extendComponentId);
		m.put("abstract", isAbstract);
		m.put("lastModified", lastModified);
		m.put("sn", sn);
		HashMap a = new HashMap();
		for (AttributeDefinition d : attributes.values())
			a.put(d.getName(), copy(d.getValue()));
		m.put("attributes", a);
		m.put("properties", copy(properties));
		for (Map.Entry<String, List<ComponentDefinition>> e : items.entrySet()) {
			ArrayList l = new ArrayList();
			for (ComponentDefinition c : e.getValue())
				l.add(c.toMap());
			m.put(e.getKey(), l);
		}
		return m;
	}

	/** Maps and collections are copied into HashMap/ArrayList, so the snapshot shares nothing mutable. */
	private static Object copy(Object o) {
		if (o instanceof Map) {
			HashMap m = new HashMap();
			for (Object x : ((Map) o).entrySet())
				m.put(((Map.Entry) x).getKey(), copy(((Map.Entry) x).getValue()));
			return m;
		}
		if (o instanceof Collection) {
			ArrayList l = new ArrayList();
			for (Object x : (Collection) o)
				l.add(copy(x));
			return l;
		}
		return o;
	}
}
