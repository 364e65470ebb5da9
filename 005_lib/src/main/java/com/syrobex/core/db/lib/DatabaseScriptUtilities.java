package com.syrobex.core.db.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.EngineProperties;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DbmsRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NamedMonitoringPort;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.ServicePortInformation;
import com.syrobex.core.filesystem.lib.FilesystemException;
import com.syrobex.core.filesystem.lib.FilesystemNotConfiguredException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Utilities for running database server scripts.
 */
public interface DatabaseScriptUtilities
{
    /**
     * Name of the file in a data directory that readPgVersion reads to find the PostgreSQL version
     * of that data.
     */
    public static final String PG_VERSION_FILENAME = "PG_VERSION";

    /**
     * Outcomes of handleDbmsMetrics and shutdownDbmsMetrics. Only DbmsExporterHandled reports
     * success; the others tell whether the exporter failed, was not configured, was disabled, or
     * lacked its queries or its program.
     */
    public static enum DbmsExporterOutcome
    {
        /**
         * The exporter was brought into the wanted state, whether that meant starting it or
         * stopping it.
         */
        DbmsExporterHandled,
        FailedToHandleDbmsExporter,
        DbmsExporterNotConfigured,
        DbmsExporterDisabled,
        DbmsExporterQueriesUnavailable,
        /**
         * The exporter program could not be found or run, which differs from the case where only
         * its queries are missing.
         */
        DbmsExporterUnavailable;
    }

    /**
     * Initialize the dbms with the given name and configuration.
     *
     * If no PostgreSQL installation exists, one will be created at the path provided by
     * getDbmsPath().
     *
     * @throws DatabaseException
     */
    EngineProperties initPostgres(String dbmsName, DbmsConfiguration config) throws DatabaseException;

    /**
     * Start the dbms.
     *
     * Note that this method may either start a PostgreSQL master (the common case) or a standby server.
     *
     * @throws DatabaseException
     */
    EngineProperties startPostgres(DbmsConfiguration config) throws DatabaseException;

    /**
     * Stop the dbms.
     *
     * @throws DatabaseException
     */
    EngineProperties stopPostgres(DbmsConfiguration config) throws DatabaseException;

    /**
     * Stop the given PostgreSQL.
     *
     * @throws DatabaseException
     */
    EngineProperties stopPostgres(DbmsConfiguration config, String pgPath, File absoluteDataPath, String dbmsPort)
        throws DatabaseException;

    /**
     * Get the status of an existing dbms.
     *
     * @throws DatabaseException
     */
    EngineProperties getPostgresStatus(DbmsConfiguration config) throws DatabaseException;

    /**
     * Same as getPostgresStatus(DbmsConfiguration) but takes the installation path, data directory
     * and port directly, so a DBMS that is not described by a configuration, such as one being
     * upgraded, can still be queried.
     */
    EngineProperties getPostgresStatus(String dbmsPath, File absoluteDataPath, String servicePort)
        throws DatabaseException;

    /**
     * Create a new PostgreSQL database, given the specified config.
     *
     * @throws DatabaseException
     */
    EngineProperties createPostgresDb(DbmsConfiguration config) throws DatabaseException;

    /**
     * Promotes a standby server built from the given configuration so it accepts writes; it is
     * meant for a DBMS that startPostgres brought up as a standby.
     */
    EngineProperties promotePostgresSlave(DbmsConfiguration config) throws DatabaseException;

    /**
     * Runs pg_upgrade (or a compatible upgrade script) for the provided DBMS configuration.
     *
     * @throws FatalDbmsUpgradeException
     */
    EngineProperties runPgUpgrade(DbmsConfiguration config, String currentPgVersion, String targetPgVersion,
        String pgBasePath, String upgradeScriptPath, String oldDataDir, String newDataDir, File outputDir)
        throws FatalDbmsUpgradeException;

    /**
     * Runs ANALYZE and vacuum over all databases of the given DBMS.
     */
    EngineProperties vacuumAnalyzeAllDbs(DbmsConfiguration config, int numDbWriters, String atlasDbUser,
        String password) throws FatalDbmsUpgradeException;

    /**
     * Rename the given DBMS instance and lop off the port to move out of the way of a new DBMS with the provided
     * DBMS's configured port.
     *
     * A DBMS's port read from the directory configuration may be null, and in that case it will do nothing and be noOp.
     *
     * This method is NOT safe to call against a running DBMS as it does NOT shutdown the DBMS.
     *
     * @return The newly retired DBMS or Optional.absent() if it was a noOp.
     *
     * @throws DatabaseException upon errors
     */
    Optional<DbmsConfiguration> retireDbms(DbmsConfiguration dbms) throws DatabaseException;

    /**
     * The same as retireDbms except the data directory is renamed rather than the DBMS itself so the DBMS must already
     * be shutdown for this to work as intended.
     *
     * @throws DatabaseException upon errors
     */
    Optional<DbmsConfiguration> retireDataDirForDbms(
        DbmsConfiguration dbms,
        Optional<String> suffixOptional)
        throws DatabaseException;

    /**
     * Generate a new CoreConfigurationStructures.DbmsRuntimeState from the provided EngineProperties.
     */
    DbmsRuntimeState newRuntimeState(EngineProperties properties);

    /**
     * Get the ServicePortInformation for the DBMS PostgreSQL port, or Optional.absent if no such ServicePorts exist
     * within the provided DbmsRuntimeState. This may be the case if the DBMS is running in a container and the ports we
     * want are intentionally not exposed outside the container.
     */
    Optional<ServicePortInformation> getFirstServicePortInformation(DbmsRuntimeState runtimeState);

    /**
     * Get the first port of importance that is known to be valid within the provided DbmsRuntimeState. This may be
     * Optional.absent if the state indicates that the DBMS service port is not currently exposed outside a container.
     */
    Optional<Integer> getFirstValidPort(Optional<DbmsRuntimeState> runtimeStateOptional);

    /**
     * Builds the connection properties a standby needs to replicate from the given master
     * configuration.
     */
    DataSourceProperties getPostgresRecoveryProperties(DbmsConfiguration masterConfig) throws IOException,
        FilesystemException;

    /**
     * Clears the standby's directory before it is repopulated from the master, so it must not be
     * called on a DBMS whose data is still needed.
     */
    void cleanPostgresSlaveDirectory(DbmsConfiguration slaveConfig) throws IOException, FilesystemException;

    /**
     * Turns the hot standby setting on in the DBMS configuration so the standby accepts read-only
     * queries; disableHotStandbyOption is its counterpart.
     */
    void enableHotStandbyOption(DbmsConfiguration config) throws IOException, FilesystemException;

    /**
     * Reverses enableHotStandbyOption; the two should stay in step with whatever setting name they
     * edit.
     */
    void disableHotStandbyOption(DbmsConfiguration config) throws IOException, FilesystemException;

    /**
     * Adds the standby.signal configuration.
     */
    void createStandbySignalConfiguration(DbmsConfiguration config) throws IOException, FilesystemException;

    /**
     * Overwrites the PostgreSQL configuration for the given DBMS.
     *
     * @param replaceValue Atlas directory path
     */
    void overwritePostgresConfiguration(DbmsConfiguration dbms, String standbyHost, int masterPort,
        String replaceValue) throws IOException, FilesystemException;

    /**
     * Get the root directory for a PostgreSQL installation based on a given DbmsConfiguration. An existing PostgreSQL
     * installation at the specified path is not guaranteed.
     *
     * Note that the DbmsConfiguration specifies the filesystem's database path, which must be configured. In turn, this
     * method will return a point within that database path, and that path too must be configured.
     *
     * The returned path is guaranteed to be under the database filesystem's canonical path directly.
     *
     * As an example, if the canonical path &lt;install-dir&gt;/database is configured to be /path/to/database, and if
     * the specified DBMS config entry looks like so:
     *
     * <pre>
     *     &lt;postgres name="mypg" dir="abc" /&gt;
     * </pre>
     *
     * Then the result would be /path/to/database/abc.
     *
     * @throws FilesystemNotConfiguredException
     */
    File getDbmsPath(DbmsConfiguration dbms) throws FilesystemNotConfiguredException;

    /**
     * Optional.absent means the initialization state could not be decided, which callers must keep
     * apart from an explicit false.
     */
    Optional<Boolean> hasBeenInitialized(DbmsConfiguration dbms) throws DatabaseException;

    /**
     * Common parent directory for the log directories of all DBMS instances.
     */
    File getBasePostgresLogDirectory();

    /**
     * Log directory of one DBMS; cleanOldPostgresLogs works within the logs of a DBMS.
     */
    File getDbmsLogsPath(DbmsConfiguration dbms);

    /**
     * Returns the PostgreSQL version based on the given DbmsConfiguration. Note that the PostgreSQL version of the
     * given database is determined by reading the PG_VERSION file in the database location.
     *
     * @throws DbmsVersionUnavailableException
     */
    PgVersion readPgVersion(DbmsConfiguration dbms) throws DbmsVersionUnavailableException;

    /**
     * Returns the PostgreSQL version being actively used by the given DbmsConfiguration. If the DBMS is not running,
     * Optional.absent is returned.
     */
    Optional<PgVersion> getRunningPgVersion(DbmsConfiguration dbms);

    /**
     * Ensures the given DBMS's metrics exporting agent is running when it should be, by either starting it or shutting
     * it down as necessary.
     */
    public DbmsExporterOutcome handleDbmsMetrics(
        DbmsConfiguration dbms,
        Optional<DbmsRuntimeState> runtimeStateOptional,
        Optional<NamedMonitoringPort> namedMonitoringPortOptional,
        Optional<File> exporterDirOptional,
        boolean required)
        throws DatabaseException;

    /**
     * Ensures the given DBMS's metrics exporting agent is stopped.
     */
    public DbmsExporterOutcome shutdownDbmsMetrics(String dbmsName) throws DatabaseException;

    /**
     * Cancels running queries of the given user that carry the given application name UUID, and
     * returns how many were cancelled; zero means none matched.
     */
    int cancelDbmsQueries(DbmsConfiguration dbms, String userName, UUID appNameUuid) throws DatabaseException;

    /**
     * Returns the number of old log files removed for the given DBMS.
     */
    int cleanOldPostgresLogs(DbmsConfiguration dbms) throws DatabaseException;

    /**
     * Creates a pg_dumpall file of the databases for the given DbmsConfiguration.
     */
    File runPgDumpall(DbmsConfiguration dbms, File parentDir, int cores, String dbUser) throws DatabaseException;

    /**
     * Restores the given pg_dumpall file into the given DbmsConfiguration.
     */
    void runPgRestore(DbmsConfiguration dbms, File inputFile, int cores, String dbUser) throws DatabaseException;

    /**
     * Sets the database password used by the Atlas user for the given DBMS.
     */
    void runAtlasPgAlterPassword(DbmsConfiguration dbms, String atlasDbPassword) throws DatabaseException;
}
