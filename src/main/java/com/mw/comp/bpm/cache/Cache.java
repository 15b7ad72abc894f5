/*
 * Keyed store of values of type T that can also list every stored value.
 */
package com.mw.comp.bpm.cache;

import java.util.List;

public interface Cache<T> {
	void set(String key, Object value);
	
	T get(String key);
	
	void remove(String key);
	
	List<T> all();
}
