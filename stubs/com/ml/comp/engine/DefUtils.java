/** Stand-in for the maker's component framework, written from this project's callers: decodes definition maps and their JSON. */
package com.ml.comp.engine;

import com.ml.comp.engine.impl.PropertiesImpl;
import com.ml.comp.engine.impl._ComponentDefinition;
import com.mw.converter.JsonConverter;

import java.util.Map;

public class DefUtils {

	public static ComponentDefinition decodeDefinition(String json) {
		return decodeDefinition(JsonConverter.jos2obj(json, Map.class));
	}

	public static ComponentDefinition decodeDefinition(Map map) {
		_ComponentDefinition def = new _ComponentDefinition();
		def.setProperties(new PropertiesImpl(map));
		return def;
	}
}
