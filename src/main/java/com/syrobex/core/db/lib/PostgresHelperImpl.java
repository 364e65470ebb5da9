/*
 * Inspects and configures PostgreSQL JDBC connections. Error classification compares the SQLSTATE
 * of a PSQLException with a fixed state and returns false for any other SQLException type.
 * getPostgresInputStream follows three private fields by reflection, from the connection to its
 * protocol connection, then to its stream, then to the buffered input stream, searching each class
 * and its superclasses. The remaining methods run SQL to read or set search_path and to switch
 * planner options. They also build batch placeholder lists, where the caller passes the returned
 * counter into the next call.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.postgresql.PGConnection;
import org.postgresql.core.PGStream;
import org.postgresql.core.ProtocolConnection;
import org.postgresql.core.VisibleBufferedInputStream;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

@SuppressWarnings("PMD.AvoidReassigningParameters")
class PostgresHelperImpl implements PostgresHelper
{
   private static final String SET_SEARCH_PATH_TO = "SET search_path TO ";
   private static final String FIELD_PROTO_CONNECTION = "protoConnection";
   private static final String FIELD_PG_STREAM = "pgStream";
   private static final String FIELD_PG_INPUT = "pg_input";
   private static final String IS_DUPLICATE_KEY = "23505";
   private static final String IS_READ_ONLY = "25006";

   @Inject
   PostgresHelperImpl()
   {
      // Nothing to do, hidden constructor
   }

   @Override
   public void assertPostgresConnection(Connection connection)
   {
      Preconditions.checkNotNull(connection);
      // A null connection fails with NullPointerException before the type check. A connection of
      // another type fails with IllegalArgumentException naming both types.
      Preconditions.checkArgument(connection instanceof PGConnection,
                                  "Connection is expected to be of type '%s' but is of type '%s' instead",
                                  PGConnection.class.getName(),
                                  connection.getClass().getName());
   }

   @Override
   public boolean isObjectStateError(SQLException e)
   {
      if (e instanceof PSQLException) {
         // OBJECT_NOT_IN_STATE comes from the driver's PSQLState constants, while the other two
         // checks build their state from string codes kept in this class.
         return equalsState(getPostgresErrorState((PSQLException) e), PSQLState.OBJECT_NOT_IN_STATE);
      }
      return false;
   }

   @Override
   public boolean isReadOnlyError(SQLException e)
   {
      if (e instanceof PSQLException) {
         PSQLState readOnly = new PSQLState(IS_READ_ONLY);
         return equalsState(getPostgresErrorState((PSQLException) e), readOnly);
      }
      return false;
   }

   @Override
   public boolean isDuplicateKeyError(SQLException sqlException)
   {
      if (sqlException instanceof PSQLException) {
         PSQLState duplicateKey = new PSQLState(IS_DUPLICATE_KEY);
         return equalsState(getPostgresErrorState((PSQLException) sqlException), duplicateKey);
      }
      return false;
   }

   @SuppressWarnings("checkstyle:JavadocMethod")
   private static PSQLState getPostgresErrorState(PSQLException sqlException)
   {
      return new PSQLState(sqlException.getSQLState());
   }

   @SuppressWarnings("checkstyle:JavadocMethod")
   private static boolean equalsState(PSQLState state, PSQLState other)
   {
      // Compares the state strings, not PSQLState identity, because getPostgresErrorState creates
      // a new instance on every call.
      return state.getState().equals(other.getState());
   }

   @Override
   public VisibleBufferedInputStream getPostgresInputStream(Connection connection) throws SQLException
   {
      // Each step reads the field from the object found by the previous step and looks it up on
      // that object's runtime class. If a name is not declared anywhere in the hierarchy, getField
      // throws SQLException.
      Field protoConnectionField = getField(FIELD_PROTO_CONNECTION, connection.getClass());
      ProtocolConnection protoConnection = getFieldValue(connection, protoConnectionField);
      Field pgStreamField = getField(FIELD_PG_STREAM, protoConnection.getClass());
      PGStream pgStream = getFieldValue(protoConnection, pgStreamField);
      Field pgInputField = getField(FIELD_PG_INPUT, pgStream.getClass());
      return getFieldValue(pgStream, pgInputField);
   }

   private static Field getField(String field, Class<?> clazz) throws SQLException
   {
      return getField(field, clazz, clazz, null);
   }

   /**
    * Walks up from clazz one superclass per call until the field is found or the top of the
    * hierarchy is passed. At that point clazz is null, and the SQLException names the class the
    * search began at and keeps the last lookup failure as its cause. For example, a field declared
    * on a parent class fails on the runtime class and is found one step up.
    */
   private static Field getField(String field, Class<?> clazz, Class<?> originalClass, Exception exception)
         throws SQLException
   {
      if (clazz == null) {
         throw new SQLException("Unable to retrieve field '" + field + "' from class '" + originalClass.getName()
                                + "' or from any of its super classes", exception);
      }
      Field declaredField;
      try {
         declaredField = clazz.getDeclaredField(field);
      } catch (Exception e) {
         // Look for the field in the super classes
         return getField(field, clazz.getSuperclass(), originalClass, e);
      }
      // Made accessible so that getFieldValue can read private fields.
      declaredField.setAccessible(true);
      return declaredField;
   }

   /**
    * Because the cast is unchecked, a field of the wrong type surfaces as ClassCastException where
    * the caller assigns the value, not here.
    */
   private static <T> T getFieldValue(Object instance, Field field)
   {
      try {
         @SuppressWarnings("unchecked")
         T fieldValue = (T) field.get(instance);
         return fieldValue;
      } catch (IllegalAccessException e) {
         // Field is explicitly made accessible, not expecting that this can happen
         throw new IllegalStateException("Unable to access field '" + field + "' from instance of type '"
                                         + instance.getClass().getName() + "'",
                                         e);
      }
   }

   @Override
   public List<String> getSearchPath(Connection connection) throws SQLException
   {
      ResultSet resultSet = connection.prepareStatement("SHOW search_path").executeQuery();
      if (resultSet.next()) {
         // SHOW returns the path as one comma-separated string. It is trimmed and split on commas
         // with any surrounding whitespace, so "$user", public becomes two entries. The list from
         // Arrays.asList is fixed-size, while the no-row case returns a modifiable ArrayList.
         return Arrays.asList(resultSet.getString("search_path").trim().split("\\s*,\\s*"));
      }
      return Lists.newArrayList();
   }

   @Override
   public void setSearchPath(Connection connection, List<String> searchPath) throws SQLException
   {
      // An empty list leaves the path unchanged instead of issuing SET with no schemas. Entries
      // are joined with commas as given, without quoting, so each must already be valid SQL.
      if (searchPath.isEmpty()) {
         return;
      }
      String sql = new StringBuilder(SET_SEARCH_PATH_TO).append(Joiner.on(',').join(searchPath)).toString();
      connection.prepareStatement(sql).execute();
   }

   @SuppressWarnings("checkstyle:JavadocMethod")
   @Override
   public void queryOptimization(Connection connection) throws SQLException
   {
      // Disables these planner methods for the current transaction
      String disableOtherScans =
            " set local enable_bitmapscan      to false;  " + "set local enable_hashjoin        to false;  "
                  + "set local enable_mergejoin       to false;  " + "set local enable_seqscan         to false;  "
                  + "set local enable_tidscan         to false;  " + "set local enable_material        to false; ";
      // Sent as one statement string holding six SET LOCAL commands. Outside a transaction block,
      // SET LOCAL has no effect beyond that statement.
      PreparedStatement preparedStatement = connection.prepareStatement(disableOtherScans);
      preparedStatement.execute();
   }

   @Override
   public int placeholderOfScopedIdentifiers(int number, StringBuilder sql)
   {
      // Only the first element carries the ::varchar[] cast and has no leading comma; later
      // elements start with a comma.
      if (number == 0) {
         sql.append("(?::varchar[])");
      } else {
         sql.append(",(?)");
      }
      number++;
      // The check uses the already incremented count, so a line break follows elements 5, 10, 15
      // and so on. For example, number 4 appends its placeholder, becomes 5 and adds a newline.
      if (number % 5 == 0) {
         sql.append("\n");
      }
      return number;
   }

   @Override
   public int placeholderOfIndexableScopedIdentifiers(int number, StringBuilder sql)
   {
      if (number == 0) {
         sql.append("(indexable_jsonb(jsonb_build_object('v', ?), 'v'))");
      } else {
         sql.append(",(indexable_jsonb(jsonb_build_object('v', ?), 'v'))");
      }
      // Counts the same way as placeholderOfScopedIdentifiers: the caller passes back the returned
      // value, starting from 0, and a newline follows every fifth placeholder.
      number++;
      if (number % 5 == 0) {
         sql.append("\n");
      }
      return number;
   }

}
