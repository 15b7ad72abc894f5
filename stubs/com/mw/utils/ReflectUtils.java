/** Stand-in for the maker's component framework, written from this project's callers: reflection helpers. */
package com.mw.utils;

import java.lang.reflect.InvocationTargetException;

public class ReflectUtils {

	/** "getX", or "isX" when isBoolean. */
	public static String getGetterName(String prop, boolean isBoolean) {
		return (isBoolean ? "is" : "get") + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
	}

	/** Calls the public no-arg method name on obj. */
	public static Object invokeMethod(Object obj, String name) {
		try {
			return obj.getClass().getMethod(name).invoke(obj);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
