/*
 * Immutable holder that pairs a JDBC Connection with the annotation class marking its purpose, the
 * UUID of its DBMS and the DataSourceProperties it was created from. The constructor rejects every
 * null argument, so each getter always returns a non-null value. isAssociatedTo compares the
 * stored annotation class by equality.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;

import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.util.UUID;

/**
 * Immutable implementation of {@link AnnotatedConnection}.
 */
class AnnotatedConnectionImpl implements AnnotatedConnection {
    private final Connection mConnection;
    private final Class<? extends Annotation> mAnnotation;
    private final DataSourceProperties mDataSourceProperties;
    private final UUID mDbms;

    /**
     * Wraps the provided {@link Connection} with the provided annotation.
     *
     * @param connection The {@link Connection} instance
     * @param annotation The annotation to associate with this {@link Connection}
     */
    @Inject
    AnnotatedConnectionImpl(
            final Connection connection,
            final Class<? extends Annotation> annotation,
            final UUID dbms,
            final DataSourceProperties dataSourceProperties) {
        // checkNotNull throws NullPointerException during construction, so bad wiring fails here
        // instead of at first use.
        mConnection = checkNotNull(connection);
        mAnnotation = checkNotNull(annotation);
        mDbms = checkNotNull(dbms);
        mDataSourceProperties = checkNotNull(dataSourceProperties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() {
        return mConnection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Annotation> getAnnotation() {
        return mAnnotation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAssociatedTo(final Class<? extends Annotation> annotation) {
        // Exact class equality is used, so a different annotation type, or a null argument, gives
        // false rather than an exception.
        return mAnnotation.equals(annotation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getDbms() {
        return mDbms;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataSourceProperties getDataSourceProperties() {
        return mDataSourceProperties;
    }
}
