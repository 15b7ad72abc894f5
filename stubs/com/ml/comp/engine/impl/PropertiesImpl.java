/** Stand-in for the maker's component framework, written from this project's callers: the plain map a component definition is built from. */
package com.ml.comp.engine.impl;

import java.util.Map;

public class PropertiesImpl {

	final Map map;

	public PropertiesImpl(Map map) {
		this.map = map;
	}
}
