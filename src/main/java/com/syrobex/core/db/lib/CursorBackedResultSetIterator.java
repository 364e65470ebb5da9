package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implements lazy data retrieval using a JDBC cursor. To use this iterator, the connection must have {@link
 * java.sql.Connection#setAutoCommit(boolean)} set to <code>false</code>.<br>
 * <br>
 * This class is not intended for thread-safe access.
 */
public class CursorBackedResultSetIterator implements ResultSetIterator {

    private final CursorQueryObject mQueryObj;

    private ResultSet mResultSet;

    /**
     * @param queryObj
     *            The query object
     */
    public CursorBackedResultSetIterator(final CursorQueryObject queryObj) throws SQLException {
        mQueryObj = Preconditions.checkNotNull(queryObj);
        mQueryObj.begin();
        mResultSet = mQueryObj.getResults();
    }

    /**
     * Each call advances the cursor by one row. Calling it twice skips a row.
     */
    @Override
    public boolean hasNext() throws SQLException {
        if (getResultSet().next()) {
            return true;
        }

        // Peek to see if the cursor has another batch to give
        mResultSet = mQueryObj.getResults();
        if (getResultSet().next()) {
            return true;
        }
        return false;
    }

    @Override
    public ResultSet getResultSet() {
        return mResultSet;
    }

}
