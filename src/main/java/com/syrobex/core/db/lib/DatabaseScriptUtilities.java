/*
 * Declares the operations that drive a PostgreSQL server for one DBMS configuration: initializing,
 * starting, stopping and querying it, creating its database, promoting a slave, running pg_upgrade
 * and vacuum, retiring data directories, editing recovery and hot-standby settings, handling a
 * metrics exporter, and dumping or restoring. Lifecycle calls report engine state as
 * EngineProperties, which newRuntimeState turns into a DbmsRuntimeState whose ports
 * getFirstServicePortInformation and getFirstValidPort read. Most methods take a
 * DbmsConfiguration, while the stop and status overloads take a bin directory, data directory and
 * server name directly.
 */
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

public interface DatabaseScriptUtilities {

    /**
     * PostgreSQL keeps a file of this name at the top of every data directory, holding the
     * server's major version.
     */
    String PG_VERSION_FILENAME = "PG_VERSION";

    /**
     * Results returned by handleDbmsMetrics and shutdownDbmsMetrics, which separate a handled
     * exporter and a failure from the not-configured, disabled, queries-unavailable and
     * unavailable cases.
     */
    enum DbmsExporterOutcome {
        DbmsExporterHandled,
        FailedToHandleDbmsExporter,
        DbmsExporterNotConfigured,
        DbmsExporterDisabled,
        DbmsExporterQueriesUnavailable,
        DbmsExporterUnavailable
    }

    EngineProperties initPostgres(String adminPassword, DbmsConfiguration config) throws DatabaseException;

    EngineProperties startPostgres(DbmsConfiguration config) throws DatabaseException;

    EngineProperties stopPostgres(DbmsConfiguration config) throws DatabaseException;

    EngineProperties stopPostgres(String binDirectory, File dataDirectory, String serverName) throws DatabaseException;

    EngineProperties getPostgresStatus(DbmsConfiguration config) throws DatabaseException;

    EngineProperties getPostgresStatus(String binDirectory, File dataDirectory, String serverName) throws DatabaseException;

    EngineProperties createPostgresDb(DbmsConfiguration config) throws DatabaseException;

    EngineProperties promotePostgresSlave(DbmsConfiguration config) throws DatabaseException;

    /**
     * Upgrade steps signal failure with FatalDbmsUpgradeException instead of DatabaseException,
     * and the old and new bin and data directories are passed as separate arguments.
     */
    EngineProperties runPgUpgrade(DbmsConfiguration config, String oldBinDirectory, String newBinDirectory, String oldDataDirectory, String newDataDirectory, String superuserName, File workingDirectory) throws FatalDbmsUpgradeException;

    EngineProperties vacuumAnalyzeAllDbs(DbmsConfiguration config, int analyzeJobCount, String superuserName) throws FatalDbmsUpgradeException;

    Optional<DbmsConfiguration> retireDbms(DbmsConfiguration config) throws DatabaseException;

    Optional<DbmsConfiguration> retireDataDirForDbms(DbmsConfiguration config, Optional<String> invalidDataDirName) throws DatabaseException;

    DbmsRuntimeState newRuntimeState(EngineProperties postgresProperties);

    Optional<ServicePortInformation> getFirstServicePortInformation(DbmsRuntimeState runtimeState);

    /**
     * Accepts an Optional runtime state, unlike getFirstServicePortInformation, and answers with
     * an Optional as well.
     */
    Optional<Integer> getFirstValidPort(Optional<DbmsRuntimeState> maybeRuntimeState);

    DataSourceProperties getPostgresRecoveryProperties(DbmsConfiguration config) throws IOException, FilesystemException;

    void cleanPostgresSlaveDirectory(DbmsConfiguration config) throws IOException, FilesystemException;

    void enableHotStandbyOption(DbmsConfiguration config) throws IOException, FilesystemException;

    void disableHotStandbyOption(DbmsConfiguration config) throws IOException, FilesystemException;

    void overwritePostgresRecoveryConfiguration(DbmsConfiguration config, String host, int port, String replicationUsername) throws IOException, FilesystemException;

    void removePostgresRecoveryConfiguration(DbmsConfiguration config) throws IOException, FilesystemException;

    File getDbmsPath(DbmsConfiguration config) throws FilesystemNotConfiguredException;

    Optional<Boolean> hasBeenInitialized(DbmsConfiguration config) throws DatabaseException;

    File getBasePostgresLogDirectory();

    File getDbmsLogsPath(DbmsConfiguration config);

    /**
     * readPgVersion signals an unavailable version by throwing, while getRunningPgVersion returns
     * an Optional instead.
     */
    PgVersion readPgVersion(DbmsConfiguration config) throws DbmsVersionUnavailableException;

    Optional<PgVersion> getRunningPgVersion(DbmsConfiguration config);

    /**
     * The runtime state, exporter port and exporter directory are all optional inputs,
     * forceExporterRestart lets the caller request a restart, and the result is one
     * DbmsExporterOutcome value.
     */
    DbmsExporterOutcome handleDbmsMetrics(DbmsConfiguration config, Optional<DbmsRuntimeState> dbmsRuntime, Optional<NamedMonitoringPort> exporterPort, Optional<File> exporterDirectory, boolean forceExporterRestart) throws DatabaseException;

    DbmsExporterOutcome shutdownDbmsMetrics(String dbmsName) throws DatabaseException;

    int cancelDbmsQueries(DbmsConfiguration config, String repackUsername, UUID jobId) throws DatabaseException;

    int cleanOldPostgresLogs(DbmsConfiguration config) throws DatabaseException;

    /**
     * Dump and restore both bound their run with a timeout given in seconds.
     */
    File runPgDumpall(DbmsConfiguration config, File outputFile, int timeoutSeconds) throws DatabaseException;

    void runPgRestore(DbmsConfiguration config, File inputFile, int timeoutSeconds) throws DatabaseException;

}
