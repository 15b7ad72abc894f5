/** Stand-in for the maker's component framework, written from this project's callers: JSON text to plain objects and back, on org.json. */
package com.mw.converter;

import com.mw.utils.BeanUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class JsonConverter {

	/** Objects become HashMap, arrays ArrayList, whole numbers Integer (int range) or Long, JSON null null. */
	public static <T> T jos2obj(String json, Class<T> type) {
		if (null == json)
			return null;
		return type.cast(plain(new JSONTokener(json).nextValue()));
	}

	private static Object plain(Object v) {
		if (v instanceof JSONObject) {
			Map m = new HashMap();
			for (String k : ((JSONObject) v).keySet())
				m.put(k, plain(((JSONObject) v).opt(k)));
			return m;
		}
		if (v instanceof JSONArray) {
			List l = new ArrayList();
			for (Object o : (JSONArray) v)
				l.add(plain(o));
			return l;
		}
		if (JSONObject.NULL.equals(v))
			return null;
		if (v instanceof Long || v instanceof BigInteger && ((BigInteger) v).bitLength() < 64) {
			long n = ((Number) v).longValue();
			return n == (int) n ? (Object) (int) n : (Object) n;
		}
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).doubleValue();
		return v;
	}

	/** Maps, collections, arrays, numbers, booleans and strings as such; dates as their millisecond number; other beans through bean2Map. */
	public static String obj2jos(Object o) {
		return JSONObject.valueToString(json(o));
	}

	private static Object json(Object o) {
		if (null == o)
			return JSONObject.NULL;
		if (o instanceof Map) {
			JSONObject j = new JSONObject();
			for (Object x : ((Map) o).entrySet())
				j.put(String.valueOf(((Map.Entry) x).getKey()), json(((Map.Entry) x).getValue()));
			return j;
		}
		if (o instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object x : (Collection) o)
				a.put(json(x));
			return a;
		}
		if (o.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(o); i++)
				a.put(json(Array.get(o, i)));
			return a;
		}
		if (o instanceof AtomicInteger || o instanceof AtomicLong)
			return ((Number) o).longValue();
		if (o instanceof Number || o instanceof Boolean || o instanceof String)
			return o;
		if (o instanceof Date)
			return ((Date) o).getTime();
		if (o instanceof Enum || o instanceof Character)
			return o.toString();
		return json(BeanUtils.bean2Map(o));
	}
}
