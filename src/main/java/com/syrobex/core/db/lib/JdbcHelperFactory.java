/*
 * Builds a JdbcHelper around a given connection; injection supplies its other dependencies.
 */
package com.syrobex.core.db.lib;

import java.sql.Connection;

public interface JdbcHelperFactory {

    JdbcHelper newHelper(Connection connection);
}
