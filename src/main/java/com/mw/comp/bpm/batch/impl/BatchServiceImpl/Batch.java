/*
 * Writes every row of the list with one prepared statement, as a single JDBC batch in one
 * transaction. execute passes executeBatch to $doWork, which supplies the connection. executeBatch
 * returns true only when the batch, the commit and all cleanup succeed. On a SQLException it rolls
 * back, prints the error and returns false. Once past the auto-commit read, it closes the
 * statement if one was prepared, restores the previous auto-commit mode and closes the connection.
 */
package com.mw.comp.bpm.batch.impl.BatchServiceImpl;

import com.ml.comp.core.db.Work;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class Batch extends BatchServiceCmd {

	private String sql = null;

	private List<Object[]> list = null;

	public Batch(String sql, List<Object[]> list) {
		this.sql = sql;
		this.list = list;
	}

	@Override
	public Object execute() {
		return $doWork(new Work<Object>() {
			public Object execute(Connection connection) {
				return executeBatch(connection);
			}
		});
	}

	protected boolean executeBatch(Connection connection) {
		boolean r = true;

		PreparedStatement ps = null;
		boolean auto = false;

		try {
			auto = connection.getAutoCommit();
		} catch (SQLException e) {
			return false;
		}

		try {
			connection.setAutoCommit(false);
			ps = connection.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				Object[] objects = list.get(i);

				for (int j = 0; j < objects.length; j++) {
					// The row {"a", 5} binds "a" to parameter 1 and 5 to parameter 2.
					ps.setObject(j + 1, objects[j]);
				}

				ps.addBatch();
			}
			ps.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException s) {
				s.printStackTrace();
			}
			e.printStackTrace();
			r = false;
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					r = false;
				}
			}

			try {
				connection.setAutoCommit(auto);
			} catch (SQLException e) {
				e.printStackTrace();
				r = false;
			}

			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
				r = false;
			}
		}

		return r;
	}

}
