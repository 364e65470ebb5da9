/*
 * Provides the basic DatabaseApi operations on one JDBC connection: explicit transactions, a
 * liveness query and a statistics refresh. prepare() must run before select1() or analyze(),
 * because those use the prepared statements it creates, and the fields stay null until then. The
 * JdbcHelper is created once in the constructor for the connection held at that time, while
 * getConnection() asks the AnnotatedConnection each time.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PostgresDatabaseApiAdapter implements DatabaseApi
{
   private static final String SELECT_1 = "select 1";
   private final AnnotatedConnection mAnnotatedConnection;
   private static final String ANALYZE = "analyze";
   private final JdbcHelper mHelper;
   private PreparedStatement mSelect1;
   private PreparedStatement mAnalyze;

   public PostgresDatabaseApiAdapter(AnnotatedConnection annotatedConnection, JdbcHelperFactory jdbcHelperFactory)
   {
      mAnnotatedConnection = Preconditions.checkNotNull(annotatedConnection);
      mHelper = jdbcHelperFactory.newHelper(annotatedConnection.getConnection());
   }

   @SuppressWarnings("PMD.CloseResource")
   @Override
   public final void beginTransaction(String savepointName) throws SQLException
   {
      // PostgresApi does not support savepoints
      getConnection().createStatement().executeUpdate("BEGIN WORK");
      // Auto-commit is switched off after BEGIN WORK has opened the transaction. commit() and
      // rollback() switch it back on once the transaction ends.
      getConnection().setAutoCommit(false);
   }

   @Override
   public final void commit() throws SQLException
   {
      getConnection().commit();
      getConnection().setAutoCommit(true);
   }

   @Override
   public final void rollback() throws SQLException
   {
      getConnection().rollback();
      getConnection().setAutoCommit(true);
   }

   @Override
   public void prepare() throws SQLException
   {
      // Both statements are bound to the connection returned at the time of this call.
      mSelect1 = getConnection().prepareStatement(SELECT_1);
      mAnalyze = getConnection().prepareStatement(ANALYZE);
   }

   @SuppressWarnings("checkstyle:DesignForExtension")
   protected final Connection getConnection()
   {
      return mAnnotatedConnection.getConnection();
   }

   @SuppressWarnings("checkstyle:DesignForExtension")
   protected final JdbcHelper getJdbcHelper()
   {
      return mHelper;
   }

   @SuppressWarnings("checkstyle:DesignForExtension")
   protected final AnnotatedConnection getAnnotatedConnection()
   {
      return mAnnotatedConnection;
   }

   protected final void executeSql(String sql) throws SQLException
   {
      mHelper.execute(sql);
   }

   @Override
   public final void select1() throws SQLException
   {
      // Runs the statement created by prepare(). A failed round trip reaches the caller as
      // SQLException.
      getJdbcHelper().query(mSelect1);
   }

   @Override
   public void analyze() throws SQLException
   {
      getJdbcHelper().execute(mAnalyze);
   }
}
