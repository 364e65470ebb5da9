/*
 * Cursor query contract: begin precedes repeated getResults calls, each returning a batch.
 */
package com.syrobex.core.db.lib;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface CursorQueryObject {

    void begin() throws SQLException;

    ResultSet getResults() throws SQLException;

    void close() throws SQLException;
}
