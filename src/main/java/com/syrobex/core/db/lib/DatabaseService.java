/*
 * Hands out Database objects for the single DBMS named by getId: managed ones are kept and closed
 * together by closeAllManaged, unmanaged ones are left to the caller.
 */
package com.syrobex.core.db.lib;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;

public interface DatabaseService {

    UUID getId();
    <T extends Database> T getManaged(Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws SQLException, DatabaseException;
    <T extends Database> T getUnmanaged(Class<T> databaseInterface, Class<? extends Annotation> connectionAnnotationClass) throws SQLException, DatabaseException;
    void closeAllManaged();

}
