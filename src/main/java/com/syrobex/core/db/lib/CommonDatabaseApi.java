/*
 * Extends DatabaseApi with a transaction Instant lookup that may throw SQLException.
 */
package com.syrobex.core.db.lib;

import java.sql.SQLException;
import java.time.Instant;

public interface CommonDatabaseApi extends DatabaseApi {
    Instant getTransactionInstant() throws SQLException;
}
