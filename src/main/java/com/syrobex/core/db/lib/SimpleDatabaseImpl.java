/*
 * Implements SimpleDatabase on top of PostgresDatabaseAdapter. The connection arrives through
 * assisted injection and the helper factory and recorder are injected. Both accessors return the
 * adapter's own connection and helper.
 */
package com.syrobex.core.db.lib;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

public class SimpleDatabaseImpl extends PostgresDatabaseAdapter implements SimpleDatabase
{
    @AssistedInject
    public SimpleDatabaseImpl(@Assisted AnnotatedConnection cxn, JdbcHelperFactory jdbcHelpFact, EventRecorderFactory recFact)
    {
        super(cxn, jdbcHelpFact, recFact);
    }

    @Override
    public AnnotatedConnection connection() {
        return getAnnotatedConnection();
    }

    @Override
    public JdbcHelper jdbcHelper() {
        return getJdbcHelper();
    }
}
