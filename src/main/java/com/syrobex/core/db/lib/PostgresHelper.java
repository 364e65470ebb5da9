package com.syrobex.core.db.lib;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.postgresql.core.VisibleBufferedInputStream;

/**
 * Postgres helper pertaining to connections is a third-level helper, in other words only {@link com.syrobex.core.db.lib.Database} and
 * {@link DatabaseApi} implementation should be calling these methods.
 */
public interface PostgresHelper
{
   void assertPostgresConnection(Connection connection);

   boolean isObjectStateError(SQLException sqlException);

   boolean isReadOnlyError(SQLException sqlException);

   boolean isDuplicateKeyError(SQLException sqlException);

   VisibleBufferedInputStream getPostgresInputStream(Connection connection) throws SQLException;

   List<String> getSearchPath(Connection connection) throws SQLException;

   void setSearchPath(Connection connection, List<String> searchPath) throws SQLException;

   void queryOptimization(Connection connection) throws SQLException;

   /**
    * Appends the placeholder of one batch element to the given sql. Call it once per element, beginning with
    * "number" = 0. A line break is appended after every fifth placeholder.
    * Example placeholders for 6 elements:
    * (?::varchar[])
    * ,(?)
    * ,(?)
    * ,(?)
    * ,(?)
    * ,(?)
    * @param number Index of the element whose placeholder is appended.
    * @param sql    The sql the placeholder gets appended to.
    * @return The given number incremented by one
    */
   int placeholderOfScopedIdentifiers(int number, StringBuilder sql);

   /**
    * Appends the placeholder of one batch element to the given sql. Call it once per element, beginning with
    * "number" = 0. A line break is appended after every fifth placeholder.
    * Example placeholders for 6 elements:
    * (indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * ,(indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * ,(indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * ,(indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * ,(indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * ,(indexable_jsonb(jsonb_build_object('v', ?), 'v'))
    * @param number Index of the element whose placeholder is appended.
    * @param sql    The sql the placeholder gets appended to.
    * @return The given number incremented by one
    */
   int placeholderOfIndexableScopedIdentifiers(int number, StringBuilder sql);
}
