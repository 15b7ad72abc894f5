package com.mw.comp.engine.app;

import com.ml.comp.core.Context;
import com.ml.comp.core.interceptor.DatabaseBaseCommand;
import com.mw.sql.tsql.Result;
import com.mw.sql.tsql.SQLTemplate;
import com.mw.utils.BeanUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's component framework, written from this project's callers: base of the
 * project's commands, with service lookup, named SQL and a small ORM.
 * <p>
 * ORM: the table of a class is its simple name in UPPER_SNAKE (BpmRtProcess -> BPM_RT_PROCESS), a
 * column is the UPPER_SNAKE of a bean property (one with getter and setter), the key is ID.
 */
public abstract class AbstractCommand<I> extends DatabaseBaseCommand<I> {

	/** The proxy of the interface whose method runs this command (set by the container). */
	protected I impl;

	/** True to run the command in a transaction. */
	public boolean requireTransaction() {
		return false;
	}

	protected <T> T getService(Class<T> type) {
		return Context.getService(type);
	}

	/** A fresh template of the named statement in {@code <folder>/statements.sql}. */
	protected SQLTemplate sql(String name, String folder) {
		return new SQLTemplate(name, folder);
	}

	protected Timestamp currentTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** The row with this id, or null. */
	protected <T> T $get(Class<T> type, String id) {
		return new Result("select * from " + table(type) + " where ID = ?", Arrays.asList((Object) id)).asObject(type);
	}

	/** Rows whose properties equal the values (pairs property, value, ANDed). */
	protected <T> List<T> $find(Class<T> type, Object... kv) {
		StringBuilder sql = new StringBuilder("select * from ").append(table(type));
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sql.append(i == 0 ? " where " : " and ").append(column((String) kv[i]));
			if (null == kv[i + 1]) {
				sql.append(" is null");
			} else {
				sql.append(" = ?");
				values.add(kv[i + 1]);
			}
		}
		return new Result(sql.toString(), values).asObjects(type);
	}

	/** The first row of $find, or null. */
	protected <T> T $findOne(Class<T> type, Object... kv) {
		List<T> l = $find(type, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Inserts the bean when no row has its id, else updates all its columns. */
	protected int $save(Object bean) {
		Class<?> type = bean.getClass();
		String table = table(type);
		Map row = BeanUtils.bean2Map(bean);
		Object id = row.remove("id");
		List<String> cols = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Object e : row.entrySet()) {
			cols.add(column((String) ((Map.Entry) e).getKey()));
			values.add(((Map.Entry) e).getValue());
		}
		boolean exists = new Result("select count(*) from " + table + " where ID = ?", Arrays.asList(id)).asInt() > 0;
		StringBuilder sql = new StringBuilder();
		if (exists) {
			sql.append("update ").append(table).append(" set ");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(i > 0 ? ", " : "").append(cols.get(i)).append(" = ?");
			}
			sql.append(" where ID = ?");
			values.add(id);
		} else {
			sql.append("insert into ").append(table).append(" (ID");
			for (String c : cols) {
				sql.append(", ").append(c);
			}
			sql.append(") values (?");
			for (int i = 0; i < cols.size(); i++) {
				sql.append(", ?");
			}
			sql.append(")");
			values.add(0, id);
		}
		return new Result(sql.toString(), values).update();
	}

	/** Sets the properties (pairs property, value) of the row(s) with the id (String or String[]). */
	protected int $update(Class<?> type, Object idOrIds, Object... kv) {
		List<Object> ids = idOrIds instanceof Object[] ? Arrays.asList((Object[]) idOrIds) : Arrays.asList(idOrIds);
		if (ids.isEmpty() || kv.length < 2) {
			return 0;
		}
		StringBuilder sql = new StringBuilder("update ").append(table(type)).append(" set ");
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sql.append(i > 0 ? ", " : "").append(column((String) kv[i])).append(" = ?");
			values.add(kv[i + 1]);
		}
		sql.append(" where ID in (");
		for (int i = 0; i < ids.size(); i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		sql.append(")");
		values.addAll(ids);
		return new Result(sql.toString(), values).update();
	}

	protected int $removeById(Class<?> type, String id) {
		return new Result("delete from " + table(type) + " where ID = ?", Arrays.asList((Object) id)).update();
	}

	private static String table(Class<?> type) {
		return snake(type.getSimpleName());
	}

	private static String column(String property) {
		return snake(property);
	}

	/** definitionId -> DEFINITION_ID. */
	private static String snake(String name) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c)) {
				s.append('_');
			}
			s.append(Character.toUpperCase(c));
		}
		return s.toString();
	}
}
