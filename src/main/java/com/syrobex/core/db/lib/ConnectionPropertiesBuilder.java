/*
 * Builds PostgreSQL ConnectionProperties, one tagged for the Administrative connection and one for
 * Standard. Each carries PgConnectionProperties whose application name is the injected application
 * UUID.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.db.lib.DbStructures.ConnectionProperties;
import com.syrobex.core.db.lib.DbStructures.PgConnectionProperties;

import java.util.UUID;

public class ConnectionPropertiesBuilder {
    private final UUID mApplication;

    @Inject
    ConnectionPropertiesBuilder(@ThisApplication UUID application) {
        mApplication = checkNotNull(application);
    }

    /**
     * No DBMS UUID is added, so ConnectionPropertiesSelector treats these properties as matching
     * every DBMS. The PG properties are stored as serialized bytes and must be parsed back as
     * PgConnectionProperties.
     */
    public ConnectionProperties newPgAdmin() {
        return ConnectionProperties.newBuilder()
                .addConnection(Administrative.class.getName())
                .setProperties(newBasePgProperties().toByteString())
                .build();
    }

    public ConnectionProperties newPgStandard() {
        return ConnectionProperties.newBuilder()
                .addConnection(Standard.class.getName())
                .setProperties(newBasePgProperties().toByteString())
                .build();
    }

    private PgConnectionProperties newBasePgProperties() {
        return PgConnectionProperties.newBuilder()
                .setApplicationName(mApplication.toString())
                .build();
    }
}
