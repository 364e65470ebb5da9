/*
 * A Database that also exposes its underlying annotated connection and JDBC helper.
 */
package com.syrobex.core.db.lib;

public interface SimpleDatabase extends Database
{
    AnnotatedConnection connection();
    JdbcHelper jdbcHelper();
}
