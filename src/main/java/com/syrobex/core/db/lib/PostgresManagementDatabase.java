package com.syrobex.core.db.lib;

import java.sql.SQLException;

/**
 * {@link Database} for Postgres Management application and features.
 */
public interface PostgresManagementDatabase extends Database
{
   /**
    * {@link DatabaseApi} for replication management.
    */
   interface ReplicationApi extends DatabaseApi
   {
      /**
       * Starts the replication backup.
       * @throws SQLException if a database error occurs
       * @throws BackupOperationFailedException if the backup operation fails
       */
      void startReplicationBackup() throws SQLException, BackupOperationFailedException;

      /**
       * Stops the replication backup.
       * @throws SQLException if a database error occurs
       * @throws BackupOperationFailedException if the backup operation fails
       */
      void stopReplicationBackup() throws SQLException, BackupOperationFailedException;
   }
}
