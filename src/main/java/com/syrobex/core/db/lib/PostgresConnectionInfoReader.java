/*
 * Turns the current row of a pg_stat_activity result set into a
 * DbStructures.PgConnectionBackendInfo message. The reader is built with the server version, and
 * that version decides which wait columns are read: wait_event_type and wait_event from 10.3 on,
 * or the boolean waiting column before that. getBackendInfo calls each column getter in turn and
 * copies the present values into a builder. The reader has no cursor of its own, so the caller
 * must move the result set to a row before reading and again between rows.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.syrobex.common.utilities.lib.PgVersion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Set;

/**
 * Reads a row from pg_stat_activity so as to return the information in the form of a {@link DbStructures.PgConnectionBackendInfo}.
 */

class PostgresConnectionInfoReader extends ResultSetReader<PostgresConnectionInfoReader>
{
   /**
    * Each constant is a column label looked up on the current row, so a change to the selected
    * column names must be mirrored here.
    */
   private static final String PID_COLUMN = "pid";
   private static final String USER_NAME_COLUMN = "usename";
   private static final String APP_NAME_COLUMN = "application_name";
   private static final String CLIENT_ADDRESS_COLUMN = "client_addr";
   private static final String CLIENT_HOST_NAME_COLUMN = "client_hostname";
   private static final String CLIENT_PORT_COLUMN = "client_port";
   private static final String BACKEND_START_COLUMN = "backend_start";
   private static final String TRANSACTION_START_COLUMN = "xact_start";
   private static final String QUERY_START_COLUMN = "query_start";
   private static final String STATE_CHANGE_COLUMN = "state_change";
   /**
    * Read only below 10.3, while the two wait event columns below are read only from 10.3 on.
    */
   private static final String WAITING_COLUMN = "waiting";
   private static final String WAIT_EVENT_TYPE_COLUMN = "wait_event_type";
   private static final String WAIT_EVENT_NAME_COLUMN = "wait_event";
   private static final String STATE_COLUMN = "state";
   private static final String QUERY_COLUMN = "query";
   /**
    * Membership is an exact, case-sensitive string match: "LWLock" counts as blocking, while "IO"
    * or "lwlock" do not.
    */
   private static final Set<String> POSTGRES_10_BLOCKING_WAIT_EVENT_TYPES = ImmutableSet.of("Lock", "LWLock");
   /**
    * Chooses between the two column sets, so it must be the version used to build the query that
    * produced the result set.
    */
   private final PgVersion mVersion;
   /**
    * Kept so that isWaitingOnLock can call getBoolean directly, outside the optional helpers.
    */
   private final ResultSet mResultSet;

   PostgresConnectionInfoReader(ResultSet resultSet, PgVersion version)
   {
      super(resultSet);
      mVersion = version;
      mResultSet = resultSet;
   }

   /**
    * This and the other plain getters read from whichever row the result set is on at the time of
    * the call, and nothing is cached.
    */
   Optional<Integer> getPid() throws SQLException
   {
      return getOptionalInteger(PID_COLUMN);
   }

   Optional<String> getUserName() throws SQLException
   {
      return getOptionalString(USER_NAME_COLUMN);
   }

   Optional<String> getApplicationName() throws SQLException
   {
      return getOptionalString(APP_NAME_COLUMN);
   }

   Optional<String> getClientAddress() throws SQLException
   {
      return getOptionalString(CLIENT_ADDRESS_COLUMN);
   }

   Optional<String> getClientHostname() throws SQLException
   {
      return getOptionalString(CLIENT_HOST_NAME_COLUMN);
   }

   Optional<Integer> getClientPort() throws SQLException
   {
      return getOptionalInteger(CLIENT_PORT_COLUMN);
   }

   Optional<Instant> getBackendStart() throws SQLException
   {
      return getOptionalInstant(BACKEND_START_COLUMN);
   }

   Optional<Instant> getTransactionStart() throws SQLException
   {
      return getOptionalInstant(TRANSACTION_START_COLUMN);
   }

   Optional<Instant> getQueryStart() throws SQLException
   {
      return getOptionalInstant(QUERY_START_COLUMN);
   }

   Optional<Instant> getStateChange() throws SQLException
   {
      return getOptionalInstant(STATE_CHANGE_COLUMN);
   }

   boolean isWaitingOnLock() throws SQLException
   {
      // From 10.3 on, waiting is derived from the wait event type rather than read from a column.
      if (isPostgres10_3OrGreater()) {
         Optional<String> optWaitEventType = getWaitEventType();
         if (optWaitEventType.isPresent()) {
            String waitEventType = optWaitEventType.get();
            // For example, a row with wait_event_type "Lock" gives true, and one with "ClientRead"
            // gives false.
            if (POSTGRES_10_BLOCKING_WAIT_EVENT_TYPES.contains(waitEventType)) {
               return true;
            }
         }
         // A null wait event type also lands here, so a backend with no wait event counts as not
         // waiting.
         return false;
      }
      // The boolean value is read, so a null column reads as not waiting.
      return mResultSet.getBoolean(WAITING_COLUMN);
   }

   /**
    * Absent below 10.3 because the older query does not select the wait_event columns, so reading
    * them there would fail.
    */
   Optional<String> getWaitEventType() throws SQLException
   {
      return isPostgres10_3OrGreater() ? getOptionalString(WAIT_EVENT_TYPE_COLUMN) : Optional.absent();
   }

   Optional<String> getWaitEventName() throws SQLException
   {
      return isPostgres10_3OrGreater() ? getOptionalString(WAIT_EVENT_NAME_COLUMN) : Optional.absent();
   }

   Optional<String> getState() throws SQLException
   {
      return getOptionalString(STATE_COLUMN);
   }

   Optional<String> getQuery() throws SQLException
   {
      return getOptionalString(QUERY_COLUMN);
   }

   /**
    * Converts the current row into a backend info message. Null columns leave the builder field
    * unset instead of setting an empty value. The caller must already have positioned the result
    * set on a row.
    */
   DbStructures.PgConnectionBackendInfo getBackendInfo() throws SQLException
   {
      DbStructures.PgConnectionBackendInfo.Builder builder = DbStructures.PgConnectionBackendInfo.newBuilder();
      Optional<Integer> pid = getPid();
      if (pid.isPresent()) {
         builder.setPid(pid.get());
      }
      Optional<String> userName = getUserName();
      if (userName.isPresent()) {
         builder.setUserName(userName.get());
      }
      Optional<String> applicationName = getApplicationName();
      if (applicationName.isPresent()) {
         builder.setApplicationName(applicationName.get());
      }
      Optional<String> clientAddress = getClientAddress();
      if (clientAddress.isPresent()) {
         builder.setClientAddress(clientAddress.get());
      }
      Optional<String> clientHostname = getClientHostname();
      if (clientHostname.isPresent()) {
         builder.setClientHostname(clientHostname.get());
      }
      Optional<Integer> clientPort = getClientPort();
      if (clientPort.isPresent()) {
         builder.setClientPort(clientPort.get());
      }
      Optional<Instant> backendStart = getBackendStart();
      if (backendStart.isPresent()) {
         builder.setBackendStart(backendStart.get());
      }
      Optional<Instant> transactionStart = getTransactionStart();
      if (transactionStart.isPresent()) {
         builder.setTransactionStart(transactionStart.get());
      }
      Optional<Instant> queryStart = getQueryStart();
      if (queryStart.isPresent()) {
         builder.setQueryStart(queryStart.get());
      }
      Optional<Instant> stateChange = getStateChange();
      if (stateChange.isPresent()) {
         builder.setStateChange(stateChange.get());
      }
      // The wait fields are always set, even when absent, so both version paths fill the same
      // fields.
      builder.setWaiting(isWaitingOnLock());
      // The Optional is passed through as it is, so below 10.3 the builder receives an absent
      // value instead of a column read.
      builder.setOptionalWaitEventType(getWaitEventType());
      builder.setOptionalWaitEventName(getWaitEventName());
      Optional<String> state = getState();
      if (state.isPresent()) {
         builder.setState(state.get());
      }
      Optional<String> query = getQuery();
      if (query.isPresent()) {
         builder.setQuery(query.get());
      }
      // Each getter reads its column once during the build, so the message reflects a single row
      // as long as the cursor does not move during the call.
      return builder.build();
   }

   /**
    * This uses the same version cut-off as the adapter's query choice, so the columns it reads
    * always match the columns selected.
    */
   private boolean isPostgres10_3OrGreater()
   {
      // A result of zero counts, so 10.3 itself takes the wait event path, while 10.2 compares
      // lower and reads the waiting column.
      return mVersion.compareTo(PgVersion.PG_103) >= 0;
   }
}
