package com.syrobex.core.db.lib;

/**
 * Thrown when the DBMS refuses to start or stop a replication backup.
 */
public class BackupOperationFailedException extends DatabaseException {

    private static final long serialVersionUID = -2239760618214861147L;

    /**
     * Takes only a message and carries no cause. Catching DatabaseException also catches it.
     */
    public BackupOperationFailedException(String message) {
        super(message);
    }
}
