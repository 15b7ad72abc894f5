package com.ml.comp.core.db;

import com.ml.comp.core.ComponentSystemException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's component framework, written from this project's callers: the
 * database settings and connections behind commands, named SQL and the ORM.
 * <p>
 * Settings (system properties, read whenever a connection is opened): {@code bpm.jdbc.url}
 * (default {@code jdbc:h2:mem:bpm;DB_CLOSE_DELAY=-1}), {@code bpm.jdbc.user} (default "sa"),
 * {@code bpm.jdbc.password} (default ""). On the first connection to a URL the schema
 * {@code com/mw/comp/bpm/schema.sql} is applied when table BPM_RT_PROCESS is absent.
 */
public class Database {

	private static final String SCHEMA = "com/mw/comp/bpm/schema.sql";

	/** The connection of the transaction open on this thread. */
	private static final ThreadLocal<Connection> current = new ThreadLocal<Connection>();

	private static final Set<String> prepared = ConcurrentHashMap.newKeySet();

	/** Opens a new autocommit connection from the settings. */
	public static Connection open() {
		String url = System.getProperty("bpm.jdbc.url", "jdbc:h2:mem:bpm;DB_CLOSE_DELAY=-1");
		try {
			Connection c = DriverManager.getConnection(url, System.getProperty("bpm.jdbc.user", "sa"),
					System.getProperty("bpm.jdbc.password", ""));
			try {
				if (!prepared.contains(url)) {
					synchronized (Database.class) {
						if (!prepared.contains(url)) {
							if (!hasTable(c, "BPM_RT_PROCESS")) {
								applySchema(c);
							}
							prepared.add(url);
						}
					}
				}
			} catch (SQLException | RuntimeException e) {
				c.close();
				throw e;
			}
			return c;
		} catch (SQLException e) {
			throw new ComponentSystemException("cannot open " + url, e);
		}
	}

	/** Runs the work on this thread's transaction connection, or else on a short-lived one. */
	public static <T> T run(Work<T> work) {
		try {
			Connection c = current.get();
			if (null != c) {
				return work.execute(c);
			}
			c = open();
			try {
				return work.execute(c);
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new ComponentSystemException(e);
		}
	}

	/**
	 * Runs the body in a transaction: joins the one open on this thread, or else opens one,
	 * commits on return and rolls back on any throwable.
	 */
	public static Object transaction(Callable<Object> body) throws Exception {
		if (null != current.get()) {
			return body.call();
		}
		Connection c = open();
		try {
			c.setAutoCommit(false);
			current.set(c);
			Object r = body.call();
			c.commit();
			return r;
		} catch (Throwable e) {
			try {
				c.rollback();
			} catch (SQLException s) {
				e.addSuppressed(s);
			}
			throw e;
		} finally {
			current.remove();
			c.close();
		}
	}

	private static boolean hasTable(Connection c, String table) throws SQLException {
		for (String t : new String[] { table, table.toLowerCase() }) {
			try (ResultSet rs = c.getMetaData().getTables(null, null, t, null)) {
				if (rs.next()) {
					return true;
				}
			}
		}
		return false;
	}

	private static void applySchema(Connection c) throws SQLException {
		String text;
		try (InputStream in = Database.class.getClassLoader().getResourceAsStream(SCHEMA)) {
			if (null == in) {
				throw new ComponentSystemException("schema resource missing: " + SCHEMA);
			}
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new ComponentSystemException(e);
		}
		try (Statement st = c.createStatement()) {
			for (String part : text.split(";[ \\t]*(\\r?\\n|$)")) {
				StringBuilder sql = new StringBuilder();
				for (String line : part.split("\\r?\\n")) {
					if (!line.trim().startsWith("--")) {
						sql.append(line).append('\n');
					}
				}
				if (sql.toString().trim().length() > 0) {
					st.execute(sql.toString());
				}
			}
		}
	}
}
