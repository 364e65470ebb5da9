/*
 * Runs PostgreSQL catalog queries and DDL for one schema, and tracks migrations in that schema's
 * schema_version table. Patterns with {0}-style slots are filled as text by a ResourceInterpolator
 * taken from the provider on each use, while ? slots are bound as prepared-statement parameters
 * through the JDBC helper. getCurrentVersion and isUpdateNeeded build on getVersionRecords.
 * startMigration and then endMigration write the start and end times of one version's row. Index
 * creation checks for a valid index, drops any existing one of that name, then issues the create.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.ResourceInterpolator;
import com.syrobex.common.utilities.lib.ResourceVersion;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SchemaAdministrationAdapter extends PostgresDatabaseApiAdapter implements SchemaAdministrationApi
{
    // Various SQL statements for the schema administration API
    private static final String SELECT_NAMESPACE =
            "select nspname from pg_namespace where nspname = ?";

    /**
     * {0} is the schema name, filled in by text interpolation, and the two ? are the major and
     * minor version. now() stamps the start time on the database side.
     */
    private static final String INSERT_MIGRATION_START =
            "insert into {0}.schema_version ( major_version, minor_version, migration_start ) values ( ?, ?, now() )";

    private static final String UPDATE_MIGRATION_END =
            "update {0}.schema_version set migration_end = now() where ( major_version = ? and minor_version = ? )";

    /**
     * Descending order puts the highest version first, which getCurrentVersion relies on.
     */
    private static final String SELECT_MIGRATIONS =
            "select major_version, minor_version, migration_start, migration_end from {0}.schema_version order by major_version desc, minor_version desc";

    private static final String INDEX_QUERY = "select public.is_index_present( ?, ? ) as is_index_present";

    private static final String TABLE_QUERY =
            "select * from pg_tables where schemaname= ? and tablename= ? ";

    /**
     * {0} is CONCURRENTLY or empty, {1} is the index name and {2} is the table and column part.
     * The namespace is not part of this text.
     */
    private static final String CREATE_INDEX_PATTERN =
            "CREATE INDEX {0} {1} on {2}";

    private static final String CREATE_TABLE_PATTERN =
            "CREATE TABLE {0}.{1} ( {2} ) {3};";

    private static final String DROP_INDEX =
            "select public.drop_index_no_warning( ?, ? )";

    private static final String CONCURRENTLY_FLAG = "CONCURRENTLY";

    private static final String COLUMN_QUERY =
            "select column_name from information_schema.columns where table_schema = ? and table_name = ? and column_name = ?";

    private static final String SCHEMA_EXISTS_QUERY =
            "select schema_name from information_schema.schemata where schema_name = ?";

    private static final String FUNCTION_QUERY =
            "select public.is_function_present( ?, ? )";

    private static final String SCHEMA_VERSION_UPGRADED =
            "select * from {0}.schema_version where major_version = ? and minor_version = ? and migration_end is not null";

    private static final String CONCURRENTLY_KEYWORD = "CONCURRENTLY";

    private final Provider<ResourceInterpolator> mInterpolator;
    private final String mSchemaName;

    /**
     * The connection and schema name come per instance through AdministrationFactory, and the
     * other two arguments are injected. An empty or null schema name throws NullPointerException.
     */
    @AssistedInject
    public SchemaAdministrationAdapter(@Assisted AnnotatedConnection db, @Assisted String schemaName,
            JdbcHelperFactory jdbcHelperFactory, Provider<ResourceInterpolator> interpolator)
    {
        super(db, jdbcHelperFactory);
        mSchemaName = Preconditions.checkNotNull(Strings.emptyToNull(schemaName));
        mInterpolator = Preconditions.checkNotNull(interpolator);
    }

    @Override
    public final SchemaVersionRecord getCurrentVersion() throws SQLException
    {
        ResultSetReaders.NamespaceReader reader = new ResultSetReaders.NamespaceReader(
            getJdbcHelper().query(
                getJdbcHelper().forStatement(SELECT_NAMESPACE).set(mSchemaName).get()));

        // Without a namespace row the schema does not exist, so null is returned before
        // schema_version is queried.
        if (!reader.hasNext())
        {
            return null;
        }
        else
        {
            List<SchemaVersionRecord> records = getVersionRecords();
            // Returns the highest version by the query's order, whether or not its migration has
            // ended. An empty schema_version table makes get(0) throw IndexOutOfBoundsException.
            return records.get(0);
        }
    }

    @Override
    public final List<SchemaVersionRecord> getVersionRecords() throws SQLException
    {
        List<SchemaVersionRecord> versionRecord = Lists.newArrayList();
        ResultSetReaders.SchemaVersionReader reader = new ResultSetReaders.SchemaVersionReader(
                getJdbcHelper().query(
                        interpolator(SELECT_MIGRATIONS).set(mSchemaName).format()));
        while (reader.hasNext())
        {
            // The migration end stays null for rows whose migration has not finished.
            versionRecord.add(new SchemaVersionRecord(mSchemaName, reader.getMajorVersion(), reader.getMinorVersion(),
                    reader.getMigrationStart(), reader.getMigrationEnd()));
        }
        return versionRecord;
    }

    @Override
    public final void startMigration(ResourceVersion version) throws SQLException
    {
        PreparedStatement statement = getJdbcHelper().forStatement(
            interpolator(INSERT_MIGRATION_START).set(mSchemaName).format())
                .set(version.getMajorVersion())
                .set(version.getMinorVersion())
                .get();

        getJdbcHelper().execute(statement);
    }

    @Override
    public final void endMigration(ResourceVersion version) throws SQLException
    {
        // Matches the row by major and minor version. If startMigration never ran for that
        // version, no row changes.
        PreparedStatement statement = getJdbcHelper().forStatement(
            interpolator(UPDATE_MIGRATION_END).set(mSchemaName).format())
                .set(version.getMajorVersion())
                .set(version.getMinorVersion())
                .get();

        getJdbcHelper().execute(statement);
    }

    @Override
    public boolean indexExistsAndIsValid(String indexName, String namespace) throws SQLException
    {
        ResultSetReaders.GenericReader reader = new ResultSetReaders.GenericReader(
                getJdbcHelper().query(
                        getJdbcHelper().forStatement(INDEX_QUERY).set(indexName, namespace).get()));
        // The function call yields one row, and nextOrThrow throws IllegalStateException if none
        // comes back.
        return reader.nextOrThrow().getBoolean("is_index_present");
    }

    @Override
    public boolean isTableExist(String tableName, String namespace) throws SQLException
    {
        ResultSet resultSet = getJdbcHelper().query(
                getJdbcHelper().forStatement(TABLE_QUERY).set(namespace, tableName).get());
        // True when pg_tables has any row for that schema and table name.
        return resultSet.next();
    }

    @Override
    public void createIndex(String indexName, String namespace, String indexContent, boolean isConcurrently)
            throws SQLException
    {
        // A present, valid index makes the call do nothing.
        if (indexExistsAndIsValid(indexName, namespace))
        {
            return;
        }
        // Drops any index of the same name first, so the create below does not collide with it.
        // For example, isConcurrently true, name idx_a and content s.t (c) give CREATE INDEX
        // CONCURRENTLY idx_a on s.t (c).
        dropIndex(indexName, namespace);
        String statement = interpolator(CREATE_INDEX_PATTERN).set(isConcurrently ? CONCURRENTLY_FLAG : "", indexName, indexContent).format();
        getJdbcHelper().execute(getJdbcHelper().forStatement(statement).get());
    }

    @Override
    public void createTable(String tableName, String namespace, String tableContent, String extra) throws SQLException
    {
        // Example: namespace s, table t, content id int and an empty extra give CREATE TABLE s.t (
        // id int ) ;.
        String statement = interpolator(CREATE_TABLE_PATTERN).set(namespace, tableName, tableContent, extra).format();
        getJdbcHelper().execute(getJdbcHelper().forStatement(statement).get());
    }


    private ResourceInterpolator interpolator(String pattern)
    {
        // Asks the provider for an interpolator on every call and binds it to the given pattern.
        return mInterpolator.get().forResource(pattern);
    }

    @Override
    public void executeUpdateScript(String sql) throws SQLException
    {
        executeSql(sql);
    }

    @Override
    public boolean isUpdateNeeded(ResourceVersion version) throws SQLException
    {
        SchemaVersionRecord currentVersion = getCurrentVersion();
        if (currentVersion == null)
        {
            // A schema with no namespace row always reports that an update is needed.
            return true;
        }
        // Compares against the highest recorded version, even if its migration has not ended. The
        // result is true only when that version compares lower than version, so an equal or higher
        // one needs no update.
        return currentVersion.getVersion().compareTo(version) < 0;
    }

    @Override
    public boolean doesColumnExist(String columnName, String tableName, String schemaName) throws SQLException
    {
        ResultSet resultSet = getJdbcHelper().query(
            getJdbcHelper().forStatement(COLUMN_QUERY).set(schemaName, tableName, columnName).get());
        return resultSet.next();
    }

    @Override
    public boolean doesSchemaExist(String schemaName) throws SQLException
    {
        ResultSet resultSet = getJdbcHelper().query(
            getJdbcHelper().forStatement(SCHEMA_EXISTS_QUERY).set(schemaName).get());
        return resultSet.next();
    }

    @Override
    public boolean isFunctionPresent(String functionName, String schema) throws SQLException
    {
        ResultSetReaders.GenericReader reader = new ResultSetReaders.GenericReader(
                getJdbcHelper().query(
                        getJdbcHelper().forStatement(FUNCTION_QUERY).set(functionName).set(schema).get()));
        // FUNCTION_QUERY has no column alias, so this label depends on PostgreSQL naming the
        // output column after the function.
        return reader.nextOrThrow().getBoolean("is_function_present");
    }

    @Override
    public boolean isSchemaVersionUpgraded(String schema, ResourceVersion version) throws SQLException
    {
        // Checks the schema passed in, not mSchemaName, and returns false before querying a
        // schema_version table that cannot exist.
        if (!doesSchemaExist(schema))
        {
            return false;
        }
        // Only a row with migration_end set counts, so a migration that started but never ended
        // reports false.
        String sql = mInterpolator.get().forResource(SCHEMA_VERSION_UPGRADED).set(schema).format();
        ResultSet resultSet = getJdbcHelper().query(
            getJdbcHelper().forStatement(sql)
                    .set(version.getMajorVersion())
                    .set(version.getMinorVersion())
                    .get());
        return resultSet.next();
    }

    @Override
    public void addOptionallyConcurrentIndex(boolean createConcurrently, String namespace, String index,
            String resource) throws SQLException
    {
        if (indexExistsAndIsValid(index, namespace))
        {
            return;
        }
        dropIndex(index, namespace);
        // resource is itself a pattern whose {0} slot takes CONCURRENTLY or empty text. The result
        // runs as raw SQL through executeSql rather than as a prepared statement.
        String sql = mInterpolator.get().forResource(resource).set(createConcurrently ? CONCURRENTLY_KEYWORD : "").format();
        executeSql(sql);
    }

    @Override
    public String getSchemaName()
    {
        return mSchemaName;
    }

    @Override
    public void dropIndex(String indexName, String namespace) throws SQLException
    {
        PreparedStatement statement = getJdbcHelper().forStatement(DROP_INDEX).set(indexName).set(namespace).get();
        // Runs as a query because DROP_INDEX is a select that calls a database function. The
        // result is not read.
        getJdbcHelper().query(statement);
    }
}
