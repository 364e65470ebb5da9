/*
 * Deprecated callback that applies one update through a schema administration API.
 */
package com.syrobex.core.db.lib;

import java.sql.SQLException;

@Deprecated
public interface SchemaUpdater<T extends SchemaAdministrationApi>
{
    void update(T db) throws SQLException;
}
