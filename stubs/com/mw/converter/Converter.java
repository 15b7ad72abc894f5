/** Stand-in for the maker's component framework, written from this project's callers: fills beans through their setters. */
package com.mw.converter;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Converter {

	private static final Object NO = new Object();

	/** Sets each entry through the public setter of that name on bean's own class; unknown keys and values that do not convert are skipped. */
	public static void populate(Object bean, Map map) {
		for (Object o : map.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			set(bean, String.valueOf(e.getKey()), e.getValue());
		}
	}

	/** Copies each property dest can set and src can read, except those named in exclude; nulls are copied, mismatched types skipped. */
	public static void copyProps(Object src, Object dest, String... exclude) {
		List<String> skip = Arrays.asList(exclude);
		Set<String> done = new HashSet<String>();
		for (Method s : setters(dest)) {
			String p = Character.toLowerCase(s.getName().charAt(3)) + s.getName().substring(4);
			if (skip.contains(p) || done.contains(p))
				continue;
			Method g = getter(src, s.getName().substring(3));
			if (null == g)
				continue;
			Object v = convert(call(g, src), s.getParameterTypes()[0]);
			if (NO != v) {
				call(s, dest, v);
				done.add(p);
			}
		}
	}

	private static void set(Object bean, String prop, Object value) {
		if (prop.length() < 1)
			return;
		String name = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		for (Method s : setters(bean)) {
			if (!s.getName().equals(name))
				continue;
			Object v = convert(value, s.getParameterTypes()[0]);
			if (NO != v) {
				call(s, bean, v);
				return;
			}
		}
	}

	private static List<Method> setters(Object bean) {
		List<Method> l = new ArrayList<Method>();
		for (Method m : bean.getClass().getMethods())
			if (m.getName().startsWith("set") && m.getName().length() > 3 && 1 == m.getParameterCount()
					&& !Modifier.isStatic(m.getModifiers()) && !m.isSynthetic() && !m.isBridge())
				l.add(m);
		return l;
	}

	private static Method getter(Object bean, String suffix) {
		for (String prefix : new String[] { "get", "is" })
			try {
				Method m = bean.getClass().getMethod(prefix + suffix);
				if (void.class != m.getReturnType() && !Modifier.isStatic(m.getModifiers()))
					return m;
			} catch (NoSuchMethodException e) {
			}
		return null;
	}

	private static Object call(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** v as type t, or NO: simple types only (String, Number, Boolean; a number or its text to Timestamp/Date). */
	private static Object convert(Object v, Class<?> t) {
		if (null == v)
			return t.isPrimitive() ? NO : null;
		Class<?> w = MethodType.methodType(t).wrap().returnType();
		if (w.isInstance(v))
			return v;
		String s = v.toString().trim();
		try {
			if (String.class == w)
				return v instanceof Number || v instanceof Boolean ? s : NO;
			if (Date.class == w || Timestamp.class == w) {
				long ms = v instanceof Date ? ((Date) v).getTime() : v instanceof Number ? ((Number) v).longValue()
						: s.matches("-?\\d+") ? Long.parseLong(s) : Timestamp.valueOf(s).getTime();
				return Date.class == w ? new Date(ms) : new Timestamp(ms);
			}
			if (Boolean.class == w)
				return v instanceof String ? Boolean.valueOf(s) : NO;
			if (!(v instanceof Number || v instanceof String) || s.length() < 1)
				return NO;
			BigDecimal d = new BigDecimal(s);
			if (Integer.class == w)
				return d.intValue();
			if (Long.class == w)
				return d.longValue();
			if (Double.class == w)
				return d.doubleValue();
			if (Float.class == w)
				return d.floatValue();
			if (Short.class == w)
				return d.shortValue();
			if (Byte.class == w)
				return d.byteValue();
			if (BigDecimal.class == w)
				return d;
			if (BigInteger.class == w)
				return d.toBigInteger();
		} catch (RuntimeException e) {
			return NO;
		}
		return NO;
	}
}
