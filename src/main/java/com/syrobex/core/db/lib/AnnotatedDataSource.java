package com.syrobex.core.db.lib;

import com.google.protobuf.Message;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.PgConnectionProperties;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;

import javax.sql.DataSource;

/**
 * A pooled data source tagged with a marker annotation, which hands out connections carrying the
 * same marker.
 */
public interface AnnotatedDataSource {
    /**
     * Declared to throw DatabaseException, so a DBMS version mismatch can be reported before the
     * connection is used.
     */
    void validateDbmsVersion(AnnotatedConnection connection) throws DatabaseException;

    AnnotatedConnection getConnection() throws SQLException, DatabaseException;

    Class<? extends Annotation> getAnnotation();
    boolean isAssociatedTo(Class<? extends Annotation> annotation);

    /**
     * Returns the data source properties that were used to set up this {@link AnnotatedDataSource}.
     */
    DataSourceProperties getDataSourceProperties();

    /**
     * Returns the connection properties that were used to set up this {@link AnnotatedDataSource}.
     */
    Message getConnectionProperties();


    /**
     * Narrows the connection properties return type so Postgres callers need no cast from Message.
     */
    interface PostgresqlAnnotatedDataSource extends AnnotatedDataSource {
        @Override
        PgConnectionProperties getConnectionProperties();
    }

    interface AnnotatedDataSourceCreator {
        /**
         * Assisted-inject style creator; the annotation argument becomes the marker of the new
         * data source.
         */
        PostgresqlAnnotatedDataSource newPgDataSource(
                UUID dbmsUuid,
                DataSource dataSourceArg,
                Class<? extends Annotation> _annotation,
                DataSourceProperties dataSourceProperties,
                PgConnectionProperties connectionProperties);
    }
}
