/*
 * Wraps one annotated JDBC connection as a Database and adds lifecycle handling on top of the
 * transaction and statement support inherited from PostgresDatabaseApiAdapter. Closing, state
 * checks and state resets never let an SQLException escape. Failures are recorded as warnings
 * through the EventRecorder built in the constructor, and a failed reset closes the connection.
 * Subclasses hook in through closeInternal and interalResetConnectionState. They use createApi,
 * assertAvailable and prepare(DatabaseApi) to attach extra APIs that a DatabaseFactoryRegistry
 * builds for the same connection. getBackendConnectionInfo picks one of two pg_stat_activity
 * queries by server version and reads the row for this session's backend.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.PgVersion;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;

public class PostgresDatabaseAdapter extends PostgresDatabaseApiAdapter implements Database
{
   /**
    * Run by resetConnectionState before the subclass hook, so a search path changed through this
    * connection is set back to public.
    */
   static final String DEFAULT_SEARCH_PATH = "set search_path to public";
   private final EventRecorder mEventRecorder;
   /**
    * Both queries filter on pg_backend_pid(), so they return at most the row of the backend
    * serving this connection. This one reads the waiting column, while the PG10 variant reads
    * wait_event and wait_event_type in its place.
    */
   private static final String GET_CONNECTION_BACKEND_INFO =
         "select pid, usename, application_name, client_addr, client_hostname, client_port, backend_start, "
         + "xact_start, query_start, state_change, waiting, state, query from pg_stat_activity where pid = pg_backend_pid()";
   private static final String GET_CONNECTION_BACKEND_INFO_PG10 =
         "select pid, usename, application_name, client_addr, client_hostname, client_port, backend_start, "
         + "xact_start, query_start, state_change, wait_event, wait_event_type, state, query from pg_stat_activity "
         + "where pid = pg_backend_pid()";

   @Inject
   public PostgresDatabaseAdapter(@Assisted AnnotatedConnection annotatedConnection,
                                  JdbcHelperFactory jdbcHelperFactory,
                                  EventRecorderFactory eventRecorderFactory)
   {
      super(annotatedConnection, jdbcHelperFactory);
      // checkNotNull fails construction with a NullPointerException if the factory returns null,
      // so every later warn call can rely on the recorder.
      mEventRecorder = Preconditions.checkNotNull(eventRecorderFactory.newEventRecorder(getClass()));
   }

   @Override
   public final boolean isClosed()
   {
      // A failure to check counts as closed, so close() then skips its work and
      // getBackendConnectionInfo throws DatabaseConnectionClosedException.
      try {
         return getConnection().isClosed();
      } catch (SQLException e) {
         mEventRecorder.warn("30dcb7d3-f162-4c0e-b74a-3e366c716fde",
                             e,
                             "Unable to verify if connection is closed. Assuming it is");
         return true;
      }
   }

   @Override
   public final void close()
   {
      // Returns early when the connection is already closed or its state cannot be read, so
      // closeInternal is not run against a closed connection.
      if (isClosed()) {
         return;
      }
      // The two steps are guarded separately, so a failing closeInternal still lets the connection
      // itself be closed.
      try {
         closeInternal();
      } catch (SQLException e) {
         mEventRecorder.warn("e879f4bb-1baa-443e-9799-145d6e512118", e, "Failed closing internal state");
      }
      try {
         getConnection().close();
      } catch (SQLException e) {
         mEventRecorder.warn("3739d358-70ac-4d19-be8a-51d8c9310655", e, "Failed closing the connection");
      }
   }

   /**
    * Hook for subclasses, called by close() before the connection is closed. An SQLException
    * thrown here is recorded and does not stop the close.
    */
   protected void closeInternal() throws SQLException
   {
      // Not implemented
   }

   @Override
   public <T extends DatabaseApi> T getApi(Class<T> apiClass) throws SQLException
   {
      return privateGetApi(apiClass);
   }

   /**
    * Only the adapter itself can be returned. If the requested class is a supertype or interface
    * of this object's runtime class, this is cast and returned; otherwise IllegalStateException is
    * thrown. For example, getApi(DatabaseApi.class) returns this.
    */
   private <T> T privateGetApi(Class<T> clazz)
   {
      if (clazz.isAssignableFrom(getClass())) {
         @SuppressWarnings("unchecked")
         T api = (T) this;
         return api;
      }
      throw new IllegalStateException("No APIs available");
   }

   @Override
   public final Class<? extends Annotation> getAnnotation()
   {
      return getAnnotatedConnection().getAnnotation();
   }

   @Override
   public final boolean isAssociatedTo(Class<? extends Annotation> annotationClass)
   {
      return getAnnotatedConnection().isAssociatedTo(annotationClass);
   }

   /**
    * Returns null rather than throwing when no factory is registered for apiClass. A subclass can
    * therefore build optional APIs in its constructor and defer the failure to assertAvailable
    * when the API is requested.
    */
   protected final <T extends DatabaseApi> T createApi(DatabaseFactoryRegistry dbRegistry,
                                                       Class<T> apiClass,
                                                       AnnotatedConnection annotatedConnection)
   {
      DatabaseFactory<T> databaseFactory = dbRegistry.getFactory(apiClass);
      if (databaseFactory == null) {
         return null;
      }
      return databaseFactory.newDatabase(annotatedConnection);
   }

   /**
    * Turns a null API from createApi into an IllegalStateException that names the missing type. A
    * non-null api is cast with Class.cast, which throws ClassCastException if it is not an
    * instance of apiClass.
    */
   protected final <T extends DatabaseApi> T assertAvailable(Class<T> apiClass, DatabaseApi api)
   {
      if (api == null) {
         throw new IllegalStateException("Database api of type '" + apiClass.getName()
                                         + "' is not available. Make sure a factory has been registered for it");
      }
      return apiClass.cast(api);
   }

   /**
    * Prepares this adapter's own statements first, then the given API if it was created. A null
    * api is skipped, so a missing factory does not break preparation.
    */
   protected final void prepare(DatabaseApi api) throws SQLException
   {
      super.prepare();
      if (api != null) {
         api.prepare();
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   public <T extends com.syrobex.core.db.lib.Database> T setConnectionState(ConnectionContext connectionContext)
         throws SQLException
   {
      // The context applies its state directly to the underlying JDBC connection. The unchecked
      // cast returns this as whatever Database subtype the caller expects, so a wrong target type
      // fails with ClassCastException only at the call site.
      connectionContext.setConnectionState(getConnection());
      return (T) this;
   }

   @SuppressWarnings({ "checkstyle:DesignForExtension", "PMD.AvoidCatchingGenericException" })
   @Override
   public final void resetConnectionState()
   {
      try {
         executeSql(DEFAULT_SEARCH_PATH);
         // If resetting the search path throws SQLException, this hook is skipped and the
         // connection is closed instead.
         interalResetConnectionState();
      } catch (SQLException e) {
         mEventRecorder.warn("d83c8f52-b031-49ac-b3df-53d64b6734a5",
                             e,
                             "An error occurred while resetting the connection state, will close the connection");
         close();
      }
   }

   protected void interalResetConnectionState()
   {
      // Not implemented
   }

   @Override
   public UUID getDbms()
   {
      return getAnnotatedConnection().getDbms();
   }

   @Override
   public DbStructures.DataSourceProperties getDataSourceProperties()
   {
      return getAnnotatedConnection().getDataSourceProperties();
   }

   @Override
   public Optional<Message> getBackendConnectionInfo() throws SQLException, DatabaseConnectionClosedException
   {
      // Checked first so that a closed connection surfaces as DatabaseConnectionClosedException
      // rather than as an SQLException from the query.
      if (isClosed()) {
         throw new DatabaseConnectionClosedException("Database connection for DB "
                                                     + getDataSourceProperties().getDatabaseName() + " is closed");
      }
      PgVersion version = PgVersion.of(getDataSourceProperties().getDbmsVersion());
      String q;
      // A DBMS version at or above PgVersion.PG_103 selects the query with the wait_event columns,
      // and anything lower uses the query with waiting. The same version is also handed to
      // PostgresConnectionInfoReader together with the result.
      if (version.compareTo(PgVersion.PG_103) >= 0) {
         q = GET_CONNECTION_BACKEND_INFO_PG10;
      } else {
         q = GET_CONNECTION_BACKEND_INFO;
      }
      PostgresConnectionInfoReader reader = new PostgresConnectionInfoReader(getJdbcHelper().query(q), version);
      // Wraps the backend info of the first row read from the result in Optional.of, so a returned
      // value is never absent.
      return Optional.of(reader.nextOrThrow().getBackendInfo());
   }
}
