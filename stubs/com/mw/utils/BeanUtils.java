/** Stand-in for the maker's component framework, written from this project's callers: bean to map. */
package com.mw.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class BeanUtils {

	/** The readable properties (public getX(), or isX() for boolean), without "class". */
	public static Map bean2Map(Object bean) {
		Map m = new HashMap();
		for (Method g : bean.getClass().getMethods()) {
			String n = g.getName();
			if (0 != g.getParameterCount() || Modifier.isStatic(g.getModifiers()) || void.class == g.getReturnType()
					|| "getClass".equals(n))
				continue;
			String p = n.startsWith("get") && n.length() > 3 ? n.substring(3)
					: n.startsWith("is") && n.length() > 2 && boolean.class == g.getReturnType() ? n.substring(2) : null;
			if (null != p)
				m.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), ReflectUtils.invokeMethod(bean, n));
		}
		return m;
	}
}
