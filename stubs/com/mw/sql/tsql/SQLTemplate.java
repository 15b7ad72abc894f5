package com.mw.sql.tsql;

import com.ml.comp.core.ComponentSystemException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's component framework, written from this project's callers: a named SQL
 * statement from {@code <folder>/statements.sql} on the classpath, with its parameters.
 * <p>
 * File format: a line {@code -- name: x.y} starts a statement, which runs to the next such line;
 * other lines starting with {@code --} are dropped. {@code :param} is bound as a JDBC parameter
 * (null when absent); {@code [ ... ]} is kept only when every parameter inside it is present and
 * not null.
 */
public class SQLTemplate {

	private static final Pattern NAME = Pattern.compile("--\\s*name:\\s*(\\S+)\\s*");

	private static final Map<String, Map<String, String>> files = new ConcurrentHashMap<String, Map<String, String>>();

	private final String name;
	private final String text;
	private final Map<String, Object> params = new HashMap<String, Object>();

	public SQLTemplate(String name, String folder) {
		this.name = name;
		this.text = files.computeIfAbsent(folder, SQLTemplate::load).get(name);
		if (null == text) {
			throw new ComponentSystemException("no SQL statement " + name + " in " + folder + "/statements.sql");
		}
	}

	public SQLTemplate cp(Map map) {
		if (null != map) {
			for (Object e : map.entrySet()) {
				Map.Entry en = (Map.Entry) e;
				params.put(String.valueOf(en.getKey()), en.getValue());
			}
		}
		return this;
	}

	public SQLTemplate cp(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Result exec() {
		List<Object> values = new ArrayList<Object>();
		String sql = bind(text, values, false);
		return new Result(sql, values);
	}

	/** Replaces parameters by '?' (values in order); null when optional and one is missing. */
	private String bind(String sql, List<Object> values, boolean optional) {
		StringBuilder out = new StringBuilder();
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				int j = sql.indexOf('\'', i + 1);
				j = j < 0 ? n - 1 : j;
				out.append(sql, i, j + 1);
				i = j;
			} else if (c == '[' && !optional) {
				int j = sql.indexOf(']', i);
				if (j < 0) {
					throw new ComponentSystemException("unclosed [ in SQL statement " + name);
				}
				List<Object> pv = new ArrayList<Object>();
				String part = bind(sql.substring(i + 1, j), pv, true);
				if (null != part) {
					out.append(part);
					values.addAll(pv);
				}
				i = j;
			} else if (c == ':' && i + 1 < n && (Character.isLetter(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int j = i + 1;
				while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
					j++;
				}
				Object v = params.get(sql.substring(i + 1, j));
				if (null == v && optional) {
					return null;
				}
				if (v instanceof java.util.Date && !(v instanceof java.sql.Timestamp) && !(v instanceof java.sql.Date)) {
					v = new java.sql.Timestamp(((java.util.Date) v).getTime());
				}
				values.add(v);
				out.append('?');
				i = j - 1;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static Map<String, String> load(String folder) {
		String path = folder + "/statements.sql";
		Map<String, String> map = new HashMap<String, String>();
		try (InputStream in = SQLTemplate.class.getClassLoader().getResourceAsStream(path)) {
			if (null == in) {
				throw new ComponentSystemException("SQL resource missing: " + path);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String name = null;
			StringBuilder sql = new StringBuilder();
			for (String line; null != (line = r.readLine());) {
				String t = line.trim();
				Matcher m = NAME.matcher(t);
				if (m.matches()) {
					put(map, name, sql);
					name = m.group(1);
					sql.setLength(0);
				} else if (!t.startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			put(map, name, sql);
		} catch (IOException e) {
			throw new ComponentSystemException(e);
		}
		return map;
	}

	private static void put(Map<String, String> map, String name, StringBuilder sql) {
		if (null != name) {
			String s = sql.toString().trim();
			map.put(name, s.endsWith(";") ? s.substring(0, s.length() - 1).trim() : s);
		}
	}
}
