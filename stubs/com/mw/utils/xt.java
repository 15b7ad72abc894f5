/** Stand-in for the maker's component framework, written from this project's callers: small value helpers. */
package com.mw.utils;

import java.util.UUID;

public class xt {

	/** null gives "". */
	public static String vs(Object o) {
		return null == o ? "" : o.toString();
	}

	/** A Boolean, or the text "true"; null gives false. */
	public static boolean vb(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		return null != o && Boolean.parseBoolean(o.toString().trim());
	}

	/** A Number, or its text; null and "" give 0. */
	public static int vi(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		String s = vs(o).trim();
		return s.length() < 1 ? 0 : Integer.parseInt(s);
	}

	public static Object nvl(Object o, Object dflt) {
		return null == o ? dflt : o;
	}

	/** A new unique id: 32 hex characters. */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
