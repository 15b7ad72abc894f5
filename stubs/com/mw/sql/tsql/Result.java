package com.mw.sql.tsql;

import com.ml.comp.core.ComponentSystemException;
import com.ml.comp.core.db.Database;
import com.mw.converter.Converter;
import com.mw.sql.Paging;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's component framework, written from this project's callers: an executed
 * statement (run lazily, on the thread's transaction connection or a short-lived one). Row maps
 * use camelCase keys (DEFINITION_ID -> definitionId); CLOBs are read as String.
 */
public class Result {

	private final String sql;
	private final List<Object> values;

	public Result(String sql, List<Object> values) {
		this.sql = sql;
		this.values = values;
	}

	/** First column of the first row; 0 when there is no row or it is NULL. */
	public int asInt() {
		List<Map> rows = Database.run(c -> query(c, sql, values, 1));
		if (rows.isEmpty()) {
			return 0;
		}
		Object v = rows.get(0).values().iterator().next();
		if (null == v) {
			return 0;
		}
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	/** Runs the statement as DML and returns the count. */
	public int update() {
		return Database.run(c -> {
			try (PreparedStatement ps = prepare(c, sql, values)) {
				return ps.executeUpdate();
			}
		});
	}

	public <T> T asObject(Class<T> type) {
		List<Map> rows = Database.run(c -> query(c, sql, values, 1));
		return rows.isEmpty() ? null : toBean(type, rows.get(0));
	}

	public <T> List<T> asObjects(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Map row : asMaps()) {
			list.add(toBean(type, row));
		}
		return list;
	}

	public List<Map> asMaps() {
		return Database.run(c -> query(c, sql, values, 0));
	}

	/** One page of row maps; limit < 1 means no limit. */
	public Paging asPaging(int start, int limit) {
		return asPaging(null, start, limit);
	}

	/** One page of beans (row maps when type is null); limit < 1 means no limit. */
	public Paging asPaging(Class<?> type, int start, int limit) {
		int from = Math.max(start, 0);
		return Database.run(c -> {
			int total = ((Number) query(c, "select count(*) from (" + sql + ") t", values, 0).get(0)
					.values().iterator().next()).intValue();
			List<Object> pv = new ArrayList<Object>(values);
			pv.add(from);
			String page = "select * from (" + sql + ") t offset ? rows";
			if (limit > 0) {
				page += " fetch next ? rows only";
				pv.add(limit);
			}
			List rows = query(c, page, pv, 0);
			if (null != type) {
				List beans = new ArrayList(rows.size());
				for (Object row : rows) {
					beans.add(toBean(type, (Map) row));
				}
				rows = beans;
			}
			return new Paging(rows, from, limit, total);
		});
	}

	private static PreparedStatement prepare(Connection c, String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	/** Rows as camelCase maps; max < 1 reads all rows. */
	private static List<Map> query(Connection c, String sql, List<Object> values, int max) throws SQLException {
		List<Map> rows = new ArrayList<Map>();
		try (PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while ((max < 1 || rows.size() < max) && rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					if (v instanceof Clob) {
						Clob clob = (Clob) v;
						v = clob.getSubString(1, (int) clob.length());
					}
					row.put(camel(md.getColumnLabel(i)), v);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** DEFINITION_ID -> definitionId. */
	private static String camel(String column) {
		StringBuilder s = new StringBuilder();
		boolean up = false;
		for (char ch : column.toLowerCase().toCharArray()) {
			if (ch == '_') {
				up = s.length() > 0;
			} else {
				s.append(up ? Character.toUpperCase(ch) : ch);
				up = false;
			}
		}
		return s.toString();
	}

	private static <T> T toBean(Class<T> type, Map row) {
		try {
			java.lang.reflect.Constructor<T> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			T bean = k.newInstance();
			Converter.populate(bean, row);
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new ComponentSystemException("cannot map a row to " + type.getName(), e);
		}
	}
}
