package com.syrobex.core.db.lib;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Applies per-context state to a connection before it is handed out.
 */
public interface ConnectionContext {
    /**
     * Updates a {@link ConnectionContext}
     *
     * @param connection The connection to change to correspond to the connection context
     * @throws SQLException Any error occurs
     */
    void setConnectionState(Connection connection) throws SQLException;
}
