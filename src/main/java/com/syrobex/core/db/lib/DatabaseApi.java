package com.syrobex.core.db.lib;

import java.sql.SQLException;

/**
 * Transaction-level operations shared by all database APIs.
 */
public interface DatabaseApi {

    /**
     * Prepare the transaction
     * @throws SQLException database issues
     */
    void prepare() throws SQLException;

    /**
     * Start a transaction
     * @param transactionName transaction name
     * @throws SQLException database issues
     */
    void beginTransaction(String transactionName) throws SQLException;

    /**
     * Commit a transaction
     * @throws SQLException database issues
     */
    void commit() throws SQLException;

    /**
     * Rollback a transaction
     * @throws SQLException database issues
     */
    void rollback() throws SQLException;

    /**
     * Check connection to the database
     * @throws SQLException database issues
     */
    void select1() throws SQLException;

    /**
     * Runs a statistics refresh on the database.
     */
    void analyze() throws SQLException;

}
