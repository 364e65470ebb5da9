/*
 * ResultSetIterator that walks every row of a wrapped ResultSet by delegating to ResultSet.next.
 */
package com.syrobex.core.db.lib;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CompleteResultSetIterator implements ResultSetIterator {
    private final ResultSet mResultSet;

    public CompleteResultSetIterator(ResultSet inResultSet) {
        mResultSet = inResultSet;
    }

    @Override
    public final boolean hasNext() throws SQLException {
        // Calling this moves the cursor forward one row, so call it exactly once before reading
        // each row.
        return getResultSet().next();
    }

    @Override
    public ResultSet getResultSet() {
        return mResultSet;
    }
}
