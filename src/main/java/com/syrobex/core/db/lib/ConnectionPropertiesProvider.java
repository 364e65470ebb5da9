/*
 * Resolves the ConnectionProperties for a DBMS UUID, a connection annotation and a database class,
 * and throws ConnectionPropertiesException when none can be resolved.
 */
package com.syrobex.core.db.lib;

import com.syrobex.core.db.lib.DbStructures.ConnectionProperties;

import java.lang.annotation.Annotation;
import java.util.UUID;

public interface ConnectionPropertiesProvider {
    ConnectionProperties getConnectionProperties(
            UUID dbms,
            Class<? extends Annotation> connection,
            Class<? extends Database> database)
            throws ConnectionPropertiesException;
}
