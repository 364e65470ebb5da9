/*
 * Implements each DatabaseApi method it overrides with an empty body, so preparing, transaction
 * calls, select1 and analyze all have no effect.
 */
package com.syrobex.core.db.lib;

public class NoOpDatabaseApiAdapter implements DatabaseApi {

    @Override
    public void prepare() {
        // no-op
    }

    @Override
    public void beginTransaction(String transactionName) {
        // no-op
    }

    @Override
    public void commit() {
        // no-op
    }

    @Override
    public void rollback() {
        // no-op
    }

    @Override
    public void select1() {
        // no-op
    }

    @Override
    public void analyze() {
        // no-op
    }
}
