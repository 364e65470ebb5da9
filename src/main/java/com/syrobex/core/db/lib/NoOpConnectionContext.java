/*
 * A single shared ConnectionContext whose setConnectionState leaves each connection unchanged.
 */
package com.syrobex.core.db.lib;

import java.sql.Connection;

public final class NoOpConnectionContext implements ConnectionContext {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final NoOpConnectionContext mInstance = new NoOpConnectionContext();

    public static NoOpConnectionContext getInstance() {
        return mInstance;
    }

    private NoOpConnectionContext() {
    };

    @Override
    public void setConnectionState(Connection connection) {
        // no-op
    }
}
