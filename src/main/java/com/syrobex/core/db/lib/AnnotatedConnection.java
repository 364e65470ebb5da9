package com.syrobex.core.db.lib;

import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;

import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.util.UUID;

/**
 * Represents a {@link Connection} that has been annotated with a marker indicating its purpose.
 */
public interface AnnotatedConnection {
    /**
     * Returns the underlying {@link Connection} instance.
     */
    Connection getConnection();

    /**
     * Returns the annotation associated with this {@link AnnotatedConnection} instance.
     */
    Class<? extends Annotation> getAnnotation();

    /**
     * Returns <code>true</code> if this {@link AnnotatedConnection} instance is associated with the provided annotation.
     *
     * @param annotation The annotation being tested
     * @return <code>true</code> if this {@link AnnotatedConnection} instance is associated with the annotation provided.
     */
    boolean isAssociatedTo(Class<? extends Annotation> annotation);

    /**
     * Returns the globally unique identifier for the DBMS on which the connection is made.
     */
    UUID getDbms();

    /**
     * Returns the {@link DataSourceProperties} used to create this particular connection.
     */
    DataSourceProperties getDataSourceProperties();
}
