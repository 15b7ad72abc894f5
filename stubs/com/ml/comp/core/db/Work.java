package com.ml.comp.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the maker's component framework, written from this project's callers: a unit of
 * JDBC work run on a connection the framework hands over.
 */
public interface Work<T> {
	T execute(Connection connection) throws SQLException;
}
