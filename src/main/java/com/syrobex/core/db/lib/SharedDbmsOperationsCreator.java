/*
 * Runs administrative work against the public schema of one DBMS, whose UUID is fixed when the
 * instance is built. Each public operation passes a lambda to a private helper. The helper opens
 * an unmanaged PublicDatabase connection, sets it to a schema context that names only "public",
 * and runs the lambda. On SQLException it logs the failure, rolls back and rethrows, and it closes
 * the connection once it has been opened. Instances come from the assisted factory, which supplies
 * the DBMS UUID while the injector supplies every other dependency.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ThrowingConsumer;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.sql.SQLException;
import java.util.UUID;

/**
 * This Creator will enable you to run work in the public schema of the DBMS.
 * At the moment, this is being used to create shared functions and run analyze
 * in the public schemas of multiple DBMSs, but it can be used to run anything
 * in the public schema of a DBMS.
 */
public class SharedDbmsOperationsCreator {
  private final PostgresSetSchemaContext.PostgresSetSchemaContextCreator mContextCreator;
  private final UUID mDbmsUuid;
  private final EventRecorder mEventRecorder;
  private final DatabaseProvider mDbProvider;

  @AssistedInject
  public SharedDbmsOperationsCreator(@Assisted UUID dbmsUuid, DatabaseProvider dbProvider,
      PostgresSetSchemaContext.PostgresSetSchemaContextCreator contextCreator,
      EventRecorderFactory eventRecorderFactory) {
    mContextCreator = Preconditions.checkNotNull(contextCreator);
    mDbmsUuid = Preconditions.checkNotNull(dbmsUuid);
    mDbProvider = Preconditions.checkNotNull(dbProvider);
    // The recorder is keyed by this class, and every log entry below carries the DBMS UUID as its
    // argument.
    mEventRecorder = Preconditions.checkNotNull(eventRecorderFactory).newEventRecorder(getClass());
  }

  /**
   * Recreates the shared functions on the dbms in the public schema
   */
  public void createSharedFunctions() throws DatabaseException {
    // The transaction is begun and committed inside the lambda. If createSharedFunctions throws
    // SQLException, the helper's rollback undoes the still-open transaction.
    executeOnPublicDbConnection("createSharedFunctions", (PublicDatabase publicDb) -> {
      PublicDatabase.PublicDatabaseAdministration api =
          publicDb.getApi(PublicDatabase.PublicDatabaseAdministration.class);
      api.beginTransaction("create_shared_functions");
      api.createSharedFunctions();
      api.commit();
      mEventRecorder.info("5821868a-2ff9-4f05-adad-d49787219f28", "Successfully refreshed shared functions in DBMS{1}",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mDbmsUuid));
    });
  }

  /**
   * Analyzes the dbms in the public shared schema
   */
  public void performAnalyze() throws DatabaseException {
    // Unlike createSharedFunctions, no transaction is begun here before analyze runs.
    executeOnPublicDbConnection("performAnalyze", (PublicDatabase publicDb) -> {
      DatabaseApi api = publicDb.getApi(DatabaseApi.class);
      api.analyze();
      mEventRecorder.info("08c4f1c7-c5c8-448e-8e02-33d21079954a", "Successfully analyzed DBMS{1}",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mDbmsUuid));
    });
  }

  /**
   * Works in two phases. Connecting failures are converted directly to DatabaseException, before
   * any connection exists to close. Failures in the work itself go through rollback and close.
   */
  private void executeOnPublicDbConnection(String operationName, DbConsumer throwingConsumer)
      throws DatabaseException {
    PublicDatabase publicDb;
    try {
      // The context lists "public" as its only schema, so the connection is set to that schema
      // before the work runs.
      PostgresSetSchemaContext connectionContext = mContextCreator.create(ImmutableList.of("public"));
      publicDb = mDbProvider.getUnmanaged(PublicDatabase.class, Administrative.class, mDbmsUuid)
          .setConnectionState(connectionContext);
    } catch (SQLException err) {
      mEventRecorder.error("87643ace-ec94-4871-9c5a-89bb4f04e780", err,
          "Unable to connect to DBMS {1} in public schema",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mDbmsUuid));
      // The SQLException and DatabaseException paths log under distinct event ids but throw the
      // same message, which names the DBMS UUID.
      throw new DatabaseException("Unable to connect to DBMS " + mDbmsUuid + " in public schema");
    } catch (DatabaseException e) {
      mEventRecorder.error("22ebb338-3bf6-4586-a61f-c1f62a3145cf", e,
          "Unable to connect to DBMS {1} in public schema",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mDbmsUuid));
      throw new DatabaseException("Unable to connect to DBMS " + mDbmsUuid + " in public schema");
    }

    try {
      throwingConsumer.accept(publicDb);
    } catch (SQLException exception) {
      mEventRecorder.error("323f632a-fe7f-434a-ac6a-1b15c62d6c7a", exception,
          "Failed to perform operation '" + operationName + "' on DBMS {1}",
          mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, mDbmsUuid));
      // If rollback also fails, its exception is attached as suppressed to the original one, so
      // the first cause is the one reported.
      try {
        publicDb.rollback();
      } catch (SQLException e) {
        exception.addSuppressed(e);
      }
      throw new DatabaseException(exception);

    } finally {
      // Runs on success, after a rethrown SQLException and after any unchecked exception from the
      // lambda.
      publicDb.close();
    }
  }

  public interface SharedDbmsOperationsFactory {
    SharedDbmsOperationsCreator newCreator(UUID dbmsUuid);
  }

  /**
   * Redeclares accept as throwing SQLException, so the lambdas' checked failures are exactly what
   * the helper's catch block handles.
   */
  @FunctionalInterface
  private interface DbConsumer extends ThrowingConsumer<PublicDatabase> {
    @Override
    void accept(PublicDatabase database) throws SQLException;
  }
}
