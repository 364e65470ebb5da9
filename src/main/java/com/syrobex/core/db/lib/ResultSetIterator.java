package com.syrobex.core.db.lib;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link ResultSetIterator} iterates through a {@link ResultSet}.
 *
 * The {@link ResultSet} itself is reached via {@link #getResultSet()}.
 */
public interface ResultSetIterator {
	/**
	 * checks whether there is more elements to read.
	 *
	 * @return true if there was more to read
	 *
	 * @throws SQLException
	 *             if an exception occurred
	 */
	boolean hasNext() throws SQLException;

	/**
	 * gets the underlying ResultSet.
	 *
	 * @return a ResultSet
	 */
	ResultSet getResultSet();
}
