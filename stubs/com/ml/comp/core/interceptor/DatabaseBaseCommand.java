package com.ml.comp.core.interceptor;

import com.ml.comp.core.ComponentSystemException;
import com.ml.comp.core.db.Database;
import com.ml.comp.core.db.Work;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the maker's component framework, written from this project's callers: base of a
 * command that the service container runs for one interface method.
 */
public abstract class DatabaseBaseCommand<I> {

	public abstract Object execute(CommandContext context) throws Exception;

	/** Runs the work on a fresh connection of its own (not the transaction's); closed afterwards. */
	protected <T> T $doWork(Work<T> work) {
		Connection c = Database.open();
		try {
			return work.execute(c);
		} catch (SQLException e) {
			throw new ComponentSystemException(e);
		} finally {
			try {
				c.close();
			} catch (SQLException e) {
				// already closed by the work
			}
		}
	}
}
