/*
 * Holds three String-to-Serializable maps: variables, which are transient and left out of encode,
 * and params and attributes, which encode stores under the keys "params" and "attributes". Each
 * family has the same set, merge, remove, clear and get operations built on shared private
 * helpers. Setters skip a write when an equal value is already stored, and the bulk getters return
 * copies.
 */
package com.mw.comp.bpm.property;

import com.mw.comp.bpm.event.EventObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Property extends EventObject
{

	/**
	 * Transient, so it can be null after deserialization; every variable accessor calls check
	 * first to recreate it.
	 */
	protected transient Map<String, Serializable> variables = new HashMap<String, Serializable>();

	private Map<String, Serializable> params = new HashMap<String, Serializable>();

	private Map<String, Serializable> attributes = new HashMap<String, Serializable>();

	public @Override HashMap encode()
	{
		HashMap m = new HashMap();
		m.putAll(super.encode());
		m.put("params", params);
		m.put("attributes", attributes);
		return m;
	}

	/**
	 * The stored maps replace the current ones, so a missing key leaves that map null.
	 */
	public @Override void decode(Map data)
	{
		super.decode(data);
		params = (Map) data.get("params");
		attributes = (Map) data.get("attributes");
	}

	public void check()
	{
		if (variables == null)
		{
			variables = new HashMap<String, Serializable>();
		}
	}

	/**
	 * True only when the key is present and both values are null or equal; an absent key gives
	 * false even for a null value.
	 */
	private boolean has(Map<String, Serializable> m, String key, Serializable value)
	{
		if (m.containsKey(key))
		{
			Object v = m.get(key);
			if (v == null && value == null || v != null && (value != null && (v.equals(value))))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Always returns true; the put is skipped only when an equal value is already stored.
	 */
	private boolean add(Map<String, Serializable> m, String key, Serializable value) throws Exception
	{
		if (has(m, key, value))
		{
			return true;
		}
		m.put(key, value);
		return true;
	}

	@Override
	public String getId()
	{
		// A Property has no id of its own.
		return null;
	}

	public boolean setVariable(String key, Serializable value) throws Exception
	{
		check();
		return add(variables, key, value);
	}

	public boolean setParam(String key, Serializable value) throws Exception
	{

		return add(params, key, value);
	}

	public boolean setAttribute(String key, Serializable value) throws Exception
	{
		return add(attributes, key, value);
	}

	/**
	 * A null map changes nothing. Existing keys with a different value are overwritten, and keys
	 * missing from the map stay as they are.
	 */
	private boolean addAll(Map<String, Serializable> m, Map<String, Serializable> map) throws Exception
	{
		if (map == null)
		{
			return true;
		}
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			Serializable value = map.get(key);
			if (has(m, key, value))
			{
				continue;
			}
			m.put(key, value);
		}
		return true;
	}

	public boolean setVariables(Map<String, Serializable> map) throws Exception
	{
		check();
		return addAll(variables, map);
	}

	public boolean setParams(Map<String, Serializable> map) throws Exception
	{
		return addAll(params, map);
	}

	public boolean setAttributes(Map<String, Serializable> map) throws Exception
	{
		return addAll(attributes, map);
	}

	/**
	 * Returns true whether or not the key was present.
	 */
	private boolean remove(Map<String, Serializable> m, String key) throws Exception
	{
		if (!m.containsKey(key))
		{
			return true;
		}
		m.remove(key);
		return true;
	}

	public boolean removeVariable(String key) throws Exception
	{
		check();
		return remove(variables, key);
	}

	public boolean removeParam(String key) throws Exception
	{
		return remove(params, key);
	}

	public boolean removeAttribute(String key) throws Exception
	{
		return remove(attributes, key);
	}

	private boolean removeAll(Map<String, Serializable> m) throws Exception
	{
		if (m.isEmpty())
		{
			return true;
		}
		m.clear();
		return true;
	}

	public boolean removeVariables() throws Exception
	{
		check();
		return removeAll(variables);
	}

	public boolean removeParams() throws Exception
	{
		return removeAll(params);
	}

	public boolean removeAttributes() throws Exception
	{
		return removeAll(attributes);
	}

	private Serializable get(Map<String, Serializable> m, String key)
	{
		return m.get(key);
	}

	public Serializable getVariable(String key)
	{
		check();
		return get(variables, key);
	}

	public Serializable getParam(String key)
	{
		return get(params, key);
	}

	public Serializable getAttribute(String key)
	{
		return get(attributes, key);
	}

	/**
	 * Changes to the returned HashMap do not reach this object's map, but its values are the same
	 * objects.
	 */
	private Map<String, Serializable> getAll(Map<String, Serializable> m)
	{
		return new HashMap<String, Serializable>(m);
	}

	public Map<String, Serializable> getVariables()
	{
		check();
		return getAll(variables);
	}

	public Map<String, Serializable> getParams()
	{
		return getAll(params);
	}

	public Map<String, Serializable> getAttributes()
	{
		return getAll(attributes);
	}

	public static void main(String[] args)
	{
	}
}
