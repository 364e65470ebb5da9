package com.syrobex.core.db.lib;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Database connection factory. provides connections database to the database on demand for a specific
 * invocator and service association key.
 * 
 */
public interface DatabaseConnectionFactory {

    /**
     * Retrieves a new annotated connection on the database.
     * 
     * @param serviceId
     *            the service being managed.
     * @param invocatorAnnotation
     *            the invocator of the connection.
     * @return the annotated connection.
     * @throws DbmsClassNotFoundException
     *             if any issues occur while loading a class at runtime.
     * @throws SQLException
     *             any issue having to do with the databases.
     */
    AnnotatedConnection newConnection(UUID serviceId, Class<? extends Annotation> invocatorAnnotation,
            Class<? extends Database> databaseType) throws DatabaseException, SQLException;
}
