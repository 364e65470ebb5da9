/*
 * Groups concrete readers that set ResultSetReader's self-type parameter to themselves, so next
 * and nextOrThrow return the reader with its own getters. GenericReader adds no getters but can
 * also be built from an iterator. NamespaceReader and SchemaVersionReader name the columns of the
 * namespace lookup and the schema_version query.
 */
package com.syrobex.core.db.lib;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

public class ResultSetReaders
{
    /**
     * General-purpose reader exposing only the common convenience methods and iteration.
     */
    public static class GenericReader extends ResultSetReader<GenericReader>
    {
        public GenericReader(ResultSet resultSet)
        {
            super(resultSet);
        }

        public GenericReader(ResultSetIterator iter)
        {
            super(iter);
        }
    }

    public static final class NamespaceReader extends ResultSetReader<NamespaceReader>
    {
        /**
         * Column of the pg_namespace lookup that SchemaAdministrationAdapter uses to test whether
         * its schema exists.
         */
        private static final String NSPNAME = "nspname";

        public NamespaceReader(ResultSet resultSet)
        {
            super(resultSet);
        }

        public String getNamespace() throws SQLException
        {
            return getResultSet().getString(NSPNAME);
        }
    }

    public static final class SchemaVersionReader extends ResultSetReader<SchemaVersionReader>
    {
        private static final String MAJOR_VERSION = "major_version";
        private static final String MINOR_VERSION = "minor_version";
        private static final String MIGRATION_START = "migration_start";
        private static final String MIGRATION_END = "migration_end";

        public SchemaVersionReader(ResultSet resultSet)
        {
            super(resultSet);
        }

        /**
         * getInt returns 0 when the column is SQL NULL, so a missing version reads as 0.
         */
        public int getMajorVersion() throws SQLException
        {
            return getResultSet().getInt(MAJOR_VERSION);
        }

        public int getMinorVersion() throws SQLException
        {
            return getResultSet().getInt(MINOR_VERSION);
        }

        public Instant getMigrationStart() throws SQLException
        {
            return getInstant(MIGRATION_START);
        }

        public Instant getMigrationEnd() throws SQLException
        {
            // Null while a migration row has no end time yet.
            return getInstant(MIGRATION_END);
        }
    }
}
