/*
 * Adds a replication API to the Postgres database adapter, built in the constructor from the
 * factory registry for the same connection. It stays null when no factory is registered. In that
 * case getApi throws IllegalStateException for ReplicationApi, and prepare skips it.
 */
package com.syrobex.core.db.lib;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import java.sql.SQLException;

public class PostgresManagementDatabaseImpl extends PostgresDatabaseAdapter implements PostgresManagementDatabase
{
   private final ReplicationApi mReplicationApi;

   @AssistedInject
   PostgresManagementDatabaseImpl(@Assisted AnnotatedConnection annotatedConnection,
                                  JdbcHelperFactory jdbcHelperFactory,
                                  EventRecorderFactory eventRecorderFactory,
                                  DatabaseFactoryRegistry dbRegistry)
   {
      super(annotatedConnection, jdbcHelperFactory, eventRecorderFactory);
      mReplicationApi =
            createApi(dbRegistry, PostgresManagementDatabase.ReplicationApi.class, annotatedConnection);
   }

   @Override
   public <T extends DatabaseApi> T getApi(Class<T> apiClass) throws SQLException
   {
      // Matched by exact class, so a subtype of ReplicationApi falls through to the base lookup.
      if (ReplicationApi.class.equals(apiClass)) {
         return assertAvailable(apiClass, mReplicationApi);
      }
      return super.getApi(apiClass);
   }

   @Override
   public void prepare() throws SQLException
   {
      super.prepare();
      prepare(mReplicationApi);
   }

}
