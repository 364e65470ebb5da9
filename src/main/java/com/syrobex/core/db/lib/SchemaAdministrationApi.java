/*
 * Declares schema administration operations: reading and recording migration versions, existence
 * checks for schemas, tables, columns, functions and indexes, and creating indexes and tables.
 * getCurrentVersion, isUpdateNeeded and isSchemaVersionUpgraded read the version records that
 * startMigration and endMigration write. The nested AdministrationFactory creates an instance
 * bound to one connection and schema name.
 */
package com.syrobex.core.db.lib;

import com.syrobex.common.utilities.lib.ResourceVersion;

import java.sql.SQLException;
import java.util.List;

public interface SchemaAdministrationApi extends DatabaseApi
{
    SchemaVersionRecord getCurrentVersion() throws SQLException;

    void startMigration(ResourceVersion version) throws SQLException;

    void endMigration(ResourceVersion version) throws SQLException;

    List<SchemaVersionRecord> getVersionRecords() throws SQLException;

    boolean indexExistsAndIsValid(String indexName, String namespace) throws SQLException;

    boolean isTableExist(String tableName, String namespace) throws SQLException;

    boolean doesColumnExist(String columnName, String tableName, String schemaName) throws SQLException;

    boolean isFunctionPresent(String functionName, String schema) throws SQLException;

    @Deprecated
    void createIndex(String indexName, String namespace, String indexContent, boolean isConcurrently) throws SQLException;

    void dropIndex(String indexName, String namespace) throws SQLException;

    void createTable(String tableName, String namespace, String tableContent, String extra) throws SQLException;

    @Deprecated
    void executeUpdateScript(String sql) throws SQLException;

    boolean isUpdateNeeded(ResourceVersion version) throws SQLException;

    boolean doesSchemaExist(String schemaName) throws SQLException;

    boolean isSchemaVersionUpgraded(String schema, ResourceVersion version) throws SQLException;

    void addOptionallyConcurrentIndex(boolean createConcurrently, String namespace, String index, String resource)
            throws SQLException;

    String getSchemaName();

    /**
     * Its two arguments match the assisted constructor arguments of SchemaAdministrationAdapter:
     * the connection and the schema name.
     */
    public interface AdministrationFactory
    {
        SchemaAdministrationApi newAdminApi(AnnotatedConnection conn, String schemaName);
    }
}
