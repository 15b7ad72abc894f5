/**
 * Stand-in for the maker's component framework, written from this project's callers: the definition manager. Component
 * definitions (the activity types) live only in this in-memory registry; the host saves and removes them and
 * registers the interceptors of each kind.
 */
package com.ml.comp.engine.impl;

import com.ml.comp.engine.ComponentDefinition;
import com.ml.comp.engine.DefUtils;
import com.ml.comp.engine.DefinitionManager;
import com.ml.comp.engine.impl.def.DeleteComponentInterceptor;
import com.ml.comp.engine.impl.def.InterceptContext;
import com.ml.comp.engine.impl.def.Interceptable;
import com.ml.comp.engine.impl.def.SaveComponentInterceptor;
import com.ml.comp.utils.interceptor.InterceptExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefinitionManagerImpl implements DefinitionManager {

	private static final DefinitionManagerImpl INSTANCE = new DefinitionManagerImpl();

	private final Map<String, Map> components = Collections.synchronizedMap(new HashMap<String, Map>());
	private final Map<String, List<Object>> interceptors = Collections.synchronizedMap(new HashMap<String, List<Object>>());

	private DefinitionManagerImpl() {
	}

	public static DefinitionManagerImpl getInstance() {
		return INSTANCE;
	}

	public ComponentDefinition getComponent(String id, boolean flag) {
		Map m = components.get(id);
		return null == m ? null : DefUtils.decodeDefinition(m);
	}

	public ComponentDefinition getComponentNoCache(String id, boolean flag) {
		return getComponent(id, flag);
	}

	public ComponentDefinition buildExtendDefinition(ComponentDefinition def) {
		return extend(def, new HashSet<String>());
	}

	private _ComponentDefinition extend(ComponentDefinition def, Set<String> seen) {
		def.flush();
		_ComponentDefinition d = (_ComponentDefinition) DefUtils.decodeDefinition(def.toMap());
		String baseId = d.extendComponentId;
		ComponentDefinition base = null == baseId || !seen.add(baseId) ? null : getComponent(baseId, false);
		if (null == base)
			return d;
		_ComponentDefinition b = extend(base, seen);
		if (null == d.script || d.script.length() < 1)
			d.script = b.script;
		for (Map.Entry<String, Object> e : b.properties.entrySet())
			if (!d.properties.containsKey(e.getKey()))
				d.properties.put(e.getKey(), e.getValue());
		for (String name : b.attributes.keySet())
			if (!d.attributes.containsKey(name))
				d.attributes.put(name, b.attributes.get(name));
		return d;
	}

	/** The "activityType" interceptors when def's id is a stored component, else the "process" ones. */
	public List getDefinitionInterceptors(ComponentDefinition def) {
		return interceptors(components.containsKey(def.getId()) ? ACTIVITY_TYPE : PROCESS);
	}

	private List interceptors(String kind) {
		List<Object> l = interceptors.get(kind);
		return null == l ? new ArrayList<Object>() : new ArrayList<Object>(l);
	}

	/** Host side: kind is ACTIVITY_TYPE or PROCESS. */
	public void registerInterceptor(String kind, Object interceptor) {
		interceptors.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<Object>()).add(interceptor);
	}

	/** Host side: stores (or replaces) a component definition, inside the "activityType" save interceptors. */
	public void saveComponent(final ComponentDefinition def) {
		run(new Interceptable() {
			public Class<? extends Object> getInterceptorType() {
				return SaveComponentInterceptor.class;
			}

			public Object execute(InterceptContext ctx) {
				def.flush();
				components.put(def.getId(), def.toMap());
				return def;
			}
		}, def);
	}

	/** Host side: removes a component definition, inside the "activityType" delete interceptors; false when absent. */
	public boolean removeComponent(final String id) {
		ComponentDefinition def = getComponent(id, false);
		if (null == def)
			return false;
		run(new Interceptable() {
			public Class<? extends Object> getInterceptorType() {
				return DeleteComponentInterceptor.class;
			}

			public Object execute(InterceptContext ctx) {
				return components.remove(id);
			}
		}, def);
		return true;
	}

	private Object run(Interceptable cmd, ComponentDefinition def) {
		InterceptContext ctx = new InterceptContext();
		ctx.setDefinition(def);
		ctx.setInterceptors(interceptors(ACTIVITY_TYPE));
		try {
			return new InterceptExecutor().execute(cmd, ctx);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
