package com.syrobex.core.db.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Hands out Database instances for a given DBMS id. Managed ones are tracked per thread and closed
 * by closeAllManaged; unmanaged ones must be closed by the caller.
 */
public interface DatabaseProvider {
    /**
     * The Database returned by this method is only usable on the thread where
     * this method was called.
     */
    <T extends Database> T getManaged(
            Class<T> type,
            Class<? extends Annotation> annotation,
            UUID dbmsId)
            throws SQLException,
            DatabaseException;

    <T extends Database> T getUnmanaged(
            Class<T> type,
            Class<? extends Annotation> annotation,
            UUID dbmsId)
            throws SQLException,
            DatabaseException;

    /**
     * Closes the managed databases of every thread, not only the caller's thread.
     */
    void closeAllManaged();

    /**
     * Waits for database to be available and SQLException are not critical enough to be surfaced.
     * throws SQLException if a critical Db related issue arised while trying to connect.
     * throws DatabaseException if something else went wrong
     * throws InterruptedException
     */
    void waitFor(
            Class<? extends Database> type,
            Class<? extends Annotation> annotation,
            UUID dbms,
            int timeoutInSecs)
            throws InterruptedException,
            SQLException,
            DatabaseException;

    /**
     * Binding annotation for the shutdown hook that closes the provider's managed databases.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface DatabaseProviderShutdownHook {
    }
}
