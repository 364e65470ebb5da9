package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.protobuf.Message;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;

/**
 * A database connection bound to one annotation, giving access to further APIs over the same
 * connection.
 */
public interface Database extends DatabaseApi {

    Class<? extends Annotation> getAnnotation();
    
    boolean isAssociatedTo(Class<? extends Annotation> annotation);

    /**
     * Retrieves the underlying API given in parameter.
     * 
     * @param apiType the type of the API to retrieve
     * @return the implementation of the API given in parameter.
     * @throws SQLException if there is any error having to do the database.
     */
    <T extends DatabaseApi> T getApi(Class<T> apiType) throws SQLException;

    /**
     * @return <code>true</code> if and only if the current connection is closed
     */
    boolean isClosed();

    /**
     * Closes the connection to the database
     */
    void close();

    /**
     * Resets connection state holder to its default value.
     */
    void resetConnectionState();

    /**
     * Attempts to set the given connection context if it has not already been set.
     * 
     * @param connectionState
     *            The connection context, which includes optional readOnly flag
     * @return The connection state that was set or was already set
     */
    <T extends Database> T setConnectionState(ConnectionContext connectionState) throws SQLException;

    /**
     * @return The DBMS being used by this connection
     */
    UUID getDbms();

    /**
     * @return the data source properties associated to this database.
     */
    DbStructures.DataSourceProperties getDataSourceProperties();

    /**
     * Throws if the connection is already closed.
     */
    Optional<Message> getBackendConnectionInfo() throws SQLException, DatabaseConnectionClosedException;
}
