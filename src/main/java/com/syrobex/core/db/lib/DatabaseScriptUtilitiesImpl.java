/*
 * Manages PostgreSQL data directories by running helper scripts as the OS user who owns each
 * directory, and by editing postgresql.conf, pg_hba.conf and recovery.conf directly. Most
 * operations first resolve the data directory through privateGetDbmsPath, which joins the
 * filesystem's last known mount point with the configured directory and records whether it is
 * mounted and exists. Many then read the current status through the status script before acting.
 * Each script returns an exit code plus stdout and stderr lines. Status, port and pid are inferred
 * by matching text in stdout and packed into EngineProperties, and addDbmsConfig attaches the
 * configuration afterwards. Checked I/O, interruption and filesystem failures are wrapped into
 * DatabaseException or FatalDbmsUpgradeException after the thread's interrupt flag is restored,
 * and metrics exporter handling checks the monitoring settings before starting or stopping the
 * exporter through one script.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.emptyToNull;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.DbmsExporterDisabled;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.DbmsExporterHandled;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.DbmsExporterNotConfigured;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.DbmsExporterQueriesUnavailable;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.DbmsExporterUnavailable;
import static com.syrobex.core.db.lib.DatabaseScriptUtilities.DbmsExporterOutcome.FailedToHandleDbmsExporter;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.command;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.configuration;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.dbmsDir;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.dbmsStatus;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.dbmsUuid;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.dbmsVersion;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.exitCode;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.file;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.port;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.stdErr;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.stdOut;
import static com.syrobex.core.eventrecording.lib.InfrastructureDomain.user;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonStructures.BaseError;
import com.syrobex.common.utilities.lib.CommonStructures.ServiceError;
import com.syrobex.common.utilities.lib.CommonStructures.ServiceInformation;
import com.syrobex.common.utilities.lib.CommonStructures.TogglablePortConfiguration;
import com.syrobex.common.utilities.lib.ConfigurationProperties;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.MountedDevice;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.common.utilities.lib.PostgresqlSystemHelper;
import com.syrobex.common.utilities.lib.PostgresqlSystemHelper.PostgresqlProperties;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ServiceName;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.db.lib.DbStructures.BaseDbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsCreationStatus;
import com.syrobex.core.db.lib.DbStructures.DbmsPostgresSpecificConfiguration;
import com.syrobex.core.db.lib.DbStructures.EngineProperties;
import com.syrobex.core.db.lib.DbStructures.EngineProperties.Status;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DbmsRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FilesystemCreationStatus;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.FixedSizeFilesystemConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NamedMonitoringPort;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.ServicePortInformation;
import com.syrobex.core.directory.lib.CoreDirectoryHelper;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.filesystem.lib.FilesystemAvailabilityMap;
import com.syrobex.core.filesystem.lib.FilesystemException;
import com.syrobex.core.filesystem.lib.FilesystemNotConfiguredException;
import com.syrobex.core.filesystem.lib.FilesystemNotMountedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.time.Clock;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts, initializes and gets the status of PG instances through helper scripts.
 */
public class DatabaseScriptUtilitiesImpl
        implements DatabaseScriptUtilities {

    /**
     * Passed as text to the log-cleaning script as its age threshold in days.
     */
    private static final int POSTGRES_LOG_EXPIRY_DAYS = 30;
    /**
     * Subfolder of the WAL folder whose plain files are also removed when a slave directory is
     * cleaned.
     */
    private static final String ARCHIVE_STATUS = "archive_status";
    /**
     * Retired folders get this marker, then the DBMS UUID, then an optional "_" plus suffix, so
     * "/mnt/fs/db1" with suffix "x" becomes "/mnt/fs/db1_retired_<uuid>_x".
     */
    private static final String RETIRED_SUFFIX = "_retired_";
    /**
     * Platform separator used both to join script output lines into messages and to write
     * configuration files back to disk.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    private static final Joiner JOINER = Joiner.on(LINE_SEP);

    /**
     * postgresql.conf and recovery.conf inside the data directory are the only two files read and
     * rewritten through ConfigurationProperties.
     */
    private static final String CONF_FILENAME = "postgresql.conf";
    private static final String RECOVERY_FILENAME = "recovery.conf";
    private static final String KEY_CONNINFO = "primary_conninfo";
    /**
     * Expects the exact order that overwritePostgresRecoveryConfiguration writes, port then host
     * then user, ending with a closing single quote. For "'port=5432 host=db1 user=rep'" the
     * groups are "5432", "db1" and "rep"; any other order does not match.
     */
    private static final Pattern PATTERN_CONNINFO = Pattern.compile(".*port=(\\d+) host=(.+) user=(.+)'");

    /**
     * Matches only an uncommented line holding an integer followed by an alphabetic unit, with an
     * optional trailing comment. "max_standby_streaming_delay = 30s # x" yields delay 30 and unit
     * "s", while "#max_standby_streaming_delay = 30s", "= -1" or a bare "= 30" without a unit do
     * not match and are left untouched.
     */
    private static final Pattern PG_STANDBY_PATTERN = Pattern.compile(
            "^max_standby_streaming_delay\\s*=\\s*(?<delay>[0-9]+)\\s*(?<unit>[a-zA-Z]+)\\s*(#.*)?$");

    /**
     * Keys written into postgresql.conf through updateProperty. wal_keep_segments is only changed
     * when already present, and max_wal_size and hot_standby are added when missing.
     */
    private static final String PROPERTY_WAL_KEEP_SEGMENTS = "wal_keep_segments";
    private static final String PROPERTY_MAX_WAL_SIZE = "max_wal_size";
    private static final String PROPERTY_CHECKPOINT_SEGMENTS = "checkpoint_segments";
    private static final String PROPERTY_HOT_STANDBY = "hot_standby";
    /**
     * The only two values changeHotStandbyOption accepts; updateProperty compares them
     * case-insensitively with the value already in the file.
     */
    private static final String ON = "on";
    private static final String OFF = "off";

    /**
     * A data directory counts as initialized only when this subdirectory and postgresql.conf both
     * exist.
     */
    private static final String DATA_FOLDER = "base";
    /**
     * Stdout lines starting with exactly this lowercase prefix are collected as warnings, with the
     * prefix stripped.
     */
    private static final String WARNING_PREFIX = "warning: ";
    private static final String PG_LOG = "pg_log";
    /**
     * The WAL folder is pg_xlog before PgVersion.PG_103 and pg_wal from that version on, as chosen
     * in cleanPostgresSlaveDirectory.
     */
    private static final String PG_XLOG = "pg_xlog";
    private static final String PG_WAL = "pg_wal";
    private static final String POSTMASTER_PID_FILE = "postmaster.pid";
    private static final String POSTGRES_LOG_SUBFOLDER = "postgres";
    /**
     * The first run of digits between double quotes anywhere in the status output is taken as the
     * port, so for 'port: "5432"' it yields 5432.
     */
    private static final Pattern PG_PORT_PATTERN = Pattern.compile("\"([0-9]+)\"");
    private static final Pattern PG_PID_PATTERN = Pattern.compile("PID: ([0-9]+)");
    /**
     * Substrings that inferStatusResult looks for; "another server might be running" is treated as
     * running too.
     */
    private static final String PG_SERVER_RUNNING = "server is running";
    private static final String PG_SERVER_MIGHT_RUNNING = "another server might be running";
    private static final String PG_SERVER_STOPPED = "no server running";
    /**
     * A create-database run that fails with this text in its output is reported as success, so
     * creating an existing database is harmless.
     */
    private static final String PG_ALREADY_EXISTS = "already exists";
    /**
     * Script names resolved to executables through libExec; each is launched with positional
     * arguments whose order must match the script.
     */
    private static final String CMD_INIT = "atlasPgInit";
    private static final String CMD_CREATE = "atlasPgCreate";
    private static final String CMD_START = "atlasPgStart";
    private static final String CMD_STOP = "atlasPgStop";
    private static final String CMD_STATUS = "atlasPgStatus";
    private static final String CMD_PROMOTE = "atlasPgPromote";
    private static final String CMD_PG_CANCEL = "atlasPgCancel";
    private static final String CMD_PG_STOP_BACKUP = "atlasPgBackupStop";
    private static final String CMD_PG_VERSION = "atlasPgVersion";
    private static final String CMD_PG_UPGRADE = "atlasPgUpgrade";
    private static final String CMD_PG_VACUUM_ANALYZE_ALL_DBS = "atlasPgVacuumAnalyzeAllDbs";
    private static final String CMD_METRICS_EXPORTER = "atlasDbmsMetricsExporter";
    private static final String CMD_METRICS_EXPORTER_SHUTDOWN = "atlasDbmsMetricsExporterShutdown";
    private static final String CMD_POSTGRES_CLEAN_LOGS = "postgresCleanOldLogFiles";
    private static final String CMD_PG_DUMPALL = "atlasPgDumpall";
    private static final String CMD_PG_RESTORE = "atlasPgRestore";
    private static final String CMD_CREATE_PG_EXTN = "atlasPgCreateExtn";
    /**
     * Passed as updateProperty's toAdd flag; it is auto-unboxed, and !ADD_IF_MISSING means only
     * replace an existing entry.
     */
    private static final Boolean ADD_IF_MISSING = Boolean.TRUE;
    /**
     * Only argument given to the exporter shutdown script, naming the driver whose exporters are
     * stopped.
     */
    private static final String POSTGRES_DRIVER = "postgres";
    /**
     * Keeps regular files only, so folders such as archive_status are never handed to File.delete
     * during slave cleanup.
     */
    private static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    };
    /**
     * Matches the file named exactly backup_label, which clearBlockingFiles moves aside before a
     * start.
     */
    private static final FilenameFilter BACKUP_LABEL_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.equals("backup_label");
        }
    };

    /**
     * All collaborators are final; the recorder is created from the factory, and every other
     * dependency is null-checked in the constructor.
     */
    private final EventRecorder mEventRecorder;
    private final SystemPropertiesHelper mSystemProperties;
    private final ResourceBundle mDefaultResources;
    private final Clock mClock;
    private final Protobufs mProtobufs;
    private final PostgresqlSystemHelper mPgHelper;
    private final ConfigurationProperties.ConfigurationPropertiesFactory mPropertiesFactory;
    private final CommonScriptUtilities mScriptUtilities;
    private final CoreDirectoryHelper mDirectoryHelper;
    private final CoreDbmsHelper mDbmsHelper;
    /**
     * Source of each filesystem's last known configuration, including mount point, type, creation
     * status and mounted flag, keyed by filesystem UUID.
     */
    private final FilesystemAvailabilityMap mFilesystemAvailability;
    private final MessageRegistry mMessageRegistry;

    /**
     * Guice builds this class; a null dependency fails at construction rather than on first use.
     */
    @Inject
    DatabaseScriptUtilitiesImpl(
            final SystemPropertiesHelper systemProperties,
            final PostgresqlSystemHelper pgHelper,
            final EventRecorderFactory eventRecorderFactory,
            final Clock clock,
            final Protobufs protobufs,
            @ResourceBundleBuilder.CommonResources final ResourceBundle defaultResources,
            final ConfigurationProperties.ConfigurationPropertiesFactory propertiesFactory,
            final CommonScriptUtilities scriptUtilities,
            final CoreDirectoryHelper directoryHelper,
            final CoreDbmsHelper dbmsHelper,
            @ThisApplication final MessageRegistry messageRegistry,
            final FilesystemAvailabilityMap filesystemAvailability) {
        // One recorder per concrete class, created from the factory.
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mSystemProperties = checkNotNull(systemProperties);
        mDefaultResources = checkNotNull(defaultResources);
        mClock = checkNotNull(clock);
        mProtobufs = checkNotNull(protobufs);
        mPgHelper = checkNotNull(pgHelper);
        mPropertiesFactory = checkNotNull(propertiesFactory);
        mScriptUtilities = checkNotNull(scriptUtilities);
        mDirectoryHelper = checkNotNull(directoryHelper);
        mDbmsHelper = checkNotNull(dbmsHelper);
        mFilesystemAvailability = checkNotNull(filesystemAvailability);
        mMessageRegistry = checkNotNull(messageRegistry);
    }

    /**
     * Only STOPPED and UNKNOWN lead to a start attempt. Every other known status is logged and
     * returned unchanged, so callers must inspect the returned status rather than assume the
     * engine is running.
     */
    @Override
    public EngineProperties startPostgres(final DbmsConfiguration dbms) throws DatabaseException {
        // The status is read first so the start script never runs against a running instance, a
        // missing data directory or an unavailable filesystem.
        final EngineProperties currentStatus = getPostgresStatus(dbms);
        final Status status = currentStatus.getStatus();
        switch (status) {
            case STOPPED:
            case UNKNOWN:
                try {
                    return tryStartPostgres(dbms);
                } catch (FilesystemException | IOException | InterruptedException err) {
                    throw newDatabaseException("Unable to get the status of the following DBMS:", dbms, err);
                }
            // A DOES_NOT_EXIST directory must be initialized through initPostgres before it can be
            // started.
            case DOES_NOT_EXIST:
                mEventRecorder.error("95c8af22-b154-41a0-9425-0f63a38a7e84",
                        "Database {1} does not exist and cannot be started",
                        mEventRecorder.newArgument(configuration, dbms));
                return currentStatus;
            case RUNNING:
                mEventRecorder.info("6f52ff84-f474-4477-9276-50657dbe53bf",
                        "Database {1} is already running",
                        mEventRecorder.newArgument(InfrastructureDomain.file, dbms.getBaseDbmsConfig().getDirectory()));
                return currentStatus;
            case FILESYSTEM_NOT_MOUNTED:
            case FILESYSTEM_NOT_SET:
            case FILESYSTEM_NOT_CREATED:
                mEventRecorder.error("9b5845be-97fc-4886-924d-e6195eb8a273",
                        "Database {1} cannot be started until filesystem {2} is available",
                        mEventRecorder.newArgument(InfrastructureDomain.file, dbms.getBaseDbmsConfig().getDirectory()),
                        mEventRecorder.newArgument(InfrastructureDomain.filesystemId,
                                dbms.getBaseDbmsConfig().getFilesystemUuid()));
                return currentStatus;
            // Reached only for an enum constant not handled above; the message lists every allowed
            // value.
            default:
                throw new IllegalStateException("Unknown engine status '" + status
                        + "'. Only the following values are allowed: "
                        + EnumSet.allOf(EngineProperties.Status.class));
        }
    }

    /**
     * Restores the interrupt flag that was cleared when InterruptedException was thrown, then
     * appends the full configuration on a new line so the failure can be traced to a DBMS.
     */
    private DatabaseException newDatabaseException(
            final String message, final DbmsConfiguration dbms, final Throwable error) {
        if (error instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        return new DatabaseException(message + "\n" + dbms, error);
    }

    /**
     * Try to start postgres and return the status of the PG instance.
     *
     * @param dbms the dbms configuration
     * @return the resultant status of the PG instance.
     */
    private EngineProperties tryStartPostgres(final DbmsConfiguration dbms)
            throws IOException, InterruptedException, FilesystemException {
        // hasError is true both when the filesystem is not mounted and when the directory is
        // missing, and in each case the prepared error properties are returned as-is.
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        if (dbmsPathResult.hasError()) {
            return dbmsPathResult.getErrorProperties();
        }
        final File dbmsPath = dbmsPathResult.getPath();
        // Uses the configured port when set; otherwise getRandomPort asks the OS for a currently
        // free ephemeral port.
        final int port = dbms.getDataSource().hasPort() ? dbms.getDataSource().getPort() : getRandomPort();
        // The permission check uses the rights of the current JVM process, not those of the owner
        // the script later runs as.
        if (!dbmsPath.canRead() || !dbmsPath.canWrite()) {
            final EngineProperties errorProperties = newErrorProperties(
                    dbms, port, -1, Status.UNKNOWN, dbmsPath.getAbsolutePath(), "Unable to read "
                            + dbmsPath.getAbsolutePath()
                            + ". Please check that this directory exists and that this command is run as "
                            + "runtimemonitor.",
                    Lists.<String>newArrayList());
            return errorProperties;
        }
        // Must run before the start script, because the returned flag decides whether the
        // stop-backup script runs once the server is up.
        boolean stopBackup = clearBlockingFiles(dbmsPath, dbms);
        // Log folder is the base postgres log directory plus the data directory's last name
        // component, for example "<base>/postgres/db1" for "/mnt/fs/db1".
        final String dbLogPath = getLogDirectory(dbmsPath).getAbsolutePath();
        // The configured version selects the bin directory and the status script; it can differ
        // from the version stored in the data directory, which is checked below.
        final PgVersion intendedPgVersion = PgVersion.of(dbms.getDataSource().getDbmsVersion());
        // The directory owner is the user every script below is run as.
        final String osUser = mScriptUtilities.getOwner(dbmsPath);
        // Implementation-specific settings are written into postgresql.conf before the start so
        // the server reads them at startup.
        if (dbms.hasGenericDbmsImplementationSpecificConfiguration()) {
            final DbmsPostgresSpecificConfiguration pgSpecificConfig = mProtobufs.toLoadableMessage(
                    dbms.getGenericDbmsImplementationSpecificConfiguration(), mMessageRegistry);
            if (pgSpecificConfig.hasMaxStandbyStreamingDelaySec()) {
                // A stored delay of 0 is mapped to absent, which removes the setting, while a
                // positive value such as 30 writes "max_standby_streaming_delay = 30s".
                final Optional<Integer> streamingDelay = pgSpecificConfig.getMaxStandbyStreamingDelaySec() == 0
                        ? Optional.<Integer>absent()
                        : Optional.of(pgSpecificConfig.getMaxStandbyStreamingDelaySec());
                setMaxStandbyStreamingDelaySec(dbmsPath, streamingDelay);
            }
            // max_wal_size is only written for version 9.5 and later, and it is added if
            // postgresql.conf lacks it.
            if (pgSpecificConfig.hasMaxWalSize()
                    && PgVersion.of(dbms.getDataSource().getDbmsVersion()).compareTo(PgVersion.PG_95) >= 0) {
                updateProperty(dbms, PROPERTY_MAX_WAL_SIZE, pgSpecificConfig.getMaxWalSize(), ADD_IF_MISSING);
            }
            if (pgSpecificConfig.hasWalKeepSegments()) {
                // wal_keep_segments is only replaced when postgresql.conf already has the key,
                // never appended.
                updateProperty(dbms, PROPERTY_WAL_KEEP_SEGMENTS, pgSpecificConfig.getWalKeepSegments(), !ADD_IF_MISSING);
            }
        }
        // Reads the version stored in the data directory and refuses to start when the helper
        // reports an upgrade is needed, returning the real current status together with an error.
        try {
            final PgVersion runningPgVersion = readPgVersion(dbms);
            if (mDbmsHelper.requiresPgUpgrade(dbms, runningPgVersion)) {
                final EngineProperties.Status status =
                        computePostgresStatus(osUser, dbmsPath, intendedPgVersion).getStatus();
                final EngineProperties errorProperties = newErrorProperties(
                        dbms, port, -1, status, dbmsPath.getAbsolutePath(),
                        "Cannot start the DBMS because it requires an upgrade.", Lists.<String>newArrayList());
                mEventRecorder.error("dfd34adc-0fd5-4779-9c7f-415751728661",
                        "Cannot start the DBMS {1} because it requires an upgrade from {2} to {3}",
                        mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                        mEventRecorder.newArgument(dbmsVersion, runningPgVersion),
                        mEventRecorder.newArgument(dbmsVersion, intendedPgVersion));
                return errorProperties;
            }
        } catch (DbmsVersionUnavailableException e) {
            final Status status = computePostgresStatus(osUser, dbmsPath, intendedPgVersion).getStatus();
            final EngineProperties errorProperties = newErrorProperties(
                    dbms, port, -1, status,
                    dbmsPath.getAbsolutePath(), e.getMessage(), Lists.<String>newArrayList());
            mEventRecorder.error("b61ad5cc-f6fd-4b3e-a6fb-534fdd3beb4b", e,
                    "Could not determine the PG VERSION for DBMS {1}: {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument("EngineProperties", errorProperties));
            return errorProperties;
        }
        // The start script takes the data directory, port, log directory and bin directory, in
        // that order.
        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(
                    osUser,
                    new String[] {
                        mScriptUtilities.libExec(CMD_START),
                        dbmsPath.getAbsolutePath(),
                        String.valueOf(port),
                        dbLogPath,
                        bin(dbms)
                    }
                );
        final List<String> normalOutput = outcome.getProcessOutput();
        final List<String> errorsOutput = outcome.getProcessErrors();
        // On a non-zero exit the status is recomputed rather than assumed, and the error keeps
        // stdout as the message with stderr lines appended.
        if (outcome.getExitCode() != 0) {
            final String stdout = joinLines(normalOutput);
            final EngineProperties.Status status =
                    computePostgresStatus(osUser, dbmsPath, intendedPgVersion).getStatus();
            final EngineProperties errorProperties = newErrorProperties(
                    dbms, port, -1, status,
                    dbmsPath.getAbsolutePath(), stdout, errorsOutput);
            mEventRecorder.error("8e699607-59bf-4d50-8587-be1e2fe70fac",
                    "Could not start the DBMS {1}: {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsStatus, errorProperties));
            return errorProperties;
        } else if (!errorsOutput.isEmpty()) {
            mEventRecorder.error("af004d0e-9703-4bee-b64e-f3024110579b",
                    "Startup script for DBMS {1} raised the following errors despite the "
                            + "script returning a success status: {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, errorsOutput));
        }
        // Warning lines come from stdout, not stderr.
        final List<String> warningsOutput = getWarnings(normalOutput);
        if (!warningsOutput.isEmpty()) {
            mEventRecorder.warn("d496e3b9-211e-427e-bf4f-f911ebb01b93",
                    "Startup script for DBMS {1} raised the following warnings: {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.sqlWarning, warningsOutput));
        }
        // The stop-backup script needs a running server, so it runs after the start and only when
        // backup_label was moved; its errors are logged as warnings and do not change the result.
        if (stopBackup) {
            final CommonScriptUtilities.DefaultScriptOutcome stopBackupOutcome =
                    mScriptUtilities.impersonateAndConsume(
                            osUser,
                            new String[] {
                                mScriptUtilities.libExec(CMD_PG_STOP_BACKUP),
                                dbms.getDataSource().getDatabaseName(),
                                dbms.getDataSource().getServerName(),
                                String.valueOf(port),
                                dbms.getDataSource().getUser(),
                                bin(dbms)
                            });
            if (!stopBackupOutcome.getProcessErrors().isEmpty()) {
                mEventRecorder.warn("9da043ab-c0ed-4fe5-9f21-a65b6e90a3cc",
                        "DBMS backup_label file was removed but pg_stop_backup failed for {1} "
                                + "with errors: {2}",
                        mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                        mEventRecorder.newArgument("error", stopBackupOutcome.getProcessErrors()));
            }
        }
        // The extension script runs only on a master or standalone DBMS; a non-zero exit is logged
        // as a warning and the start is still reported from the status check below.
        if (mDbmsHelper.isMasterOrStandalone(dbms)) {
            final CommonScriptUtilities.DefaultScriptOutcome createPgRepackOutcome =
                mScriptUtilities.impersonateAndConsume(
                    osUser,
                    new String[]{
                        mScriptUtilities.libExec(CMD_CREATE_PG_EXTN),
                        dbms.getDataSource().getUser(),
                        String.valueOf(port),
                        dbms.getDataSource().getDatabaseName(),
                        bin(dbms)
                    });

            if (createPgRepackOutcome.getExitCode() != 0) {
                mEventRecorder.warn("9af32c1c-57b4-11e9-a001-54e1addfa3b",
                    "Couldn't create PG REPACK extension for {1} and failed with errors: {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument("error", createPgRepackOutcome.getProcessErrors()));
            }
        }
        // The final result comes from a fresh status run, with the configuration attached.
        return addDbmsConfig(computePostgresStatus(osUser, dbmsPath, intendedPgVersion), dbms);
    }

    /**
     * Returns absent rather than throwing when a slave still needs synchronisation, when no
     * filesystem is set, or when the version cannot be read; only the last case is logged.
     */
    @Override
    public Optional<PgVersion> getRunningPgVersion(final DbmsConfiguration dbms) {
        if (mDbmsHelper.slaveRequiresSynch(dbms)) {
            return Optional.absent();
        }
        if (!dbms.getBaseDbmsConfig().hasFilesystem()) {
            return Optional.absent();
        }
        try {
            return Optional.of(readPgVersion(dbms));
        } catch (DbmsVersionUnavailableException e) {
            mEventRecorder.error("179e2e29-f6ce-48c1-9d21-fa4db2123aec",
                    e,
                    "Could not determine the PG VERSION for DBMS {1} installed in {2}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbms.getBaseDbmsConfig().getDirectory())
            );
            return Optional.absent();
        }
    }

    /**
     * Every checked failure becomes DbmsVersionUnavailableException, and the interrupt flag is
     * restored first when the cause was an interruption.
     */
    @Override
    public PgVersion readPgVersion(final DbmsConfiguration dbms) throws DbmsVersionUnavailableException {
        try {
            return tryReadPgVersion(dbms);
        } catch (IOException | InterruptedException | FilesystemNotConfiguredException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new DbmsVersionUnavailableException(e);
        }
    }

    private PgVersion tryReadPgVersion(
            final DbmsConfiguration dbms) throws DbmsVersionUnavailableException, IOException, InterruptedException,
            FilesystemNotConfiguredException {
        // An unmounted filesystem or missing directory is reported with the prepared error's
        // message instead of running the script.
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        if (dbmsPathResult.hasError()) {
            throw new DbmsVersionUnavailableException("Failed to determine the VERSION for DBMS because of a "
                    + "filesystem error: "
                    + dbmsPathResult.getErrorProperties()
                            .getError().getBaseError().getMessage());
        }
        final File dbmsPath = dbmsPathResult.getPath();
        final String osUser = mScriptUtilities.getOwner(dbmsPath);
        // The version script only needs the data directory and runs as its owner.
        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(
                        osUser,
                        new String[] {
                            mScriptUtilities.libExec(CMD_PG_VERSION),
                            dbmsPath.getAbsolutePath()
                        }
                );
        final List<String> normalOutput = outcome.getProcessOutput();
        final List<String> errorsOutput = outcome.getProcessErrors();
        // A non-zero exit is logged with stdout and stderr and then thrown as version unavailable.
        if (outcome.getExitCode() != 0) {
            mEventRecorder.error("c7fdbfac-6389-4d1c-9124-9d7d9cabda79",
                    "Failed to get the PG VERSION for DBMS {1} "
                            + "installed in: {2}. === StdOut: {3} === StdErr: {4} ===",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbmsPath),
                    mEventRecorder.newArgument(InfrastructureDomain.stdOut, joinLines(normalOutput)),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, joinLines(errorsOutput)));
            throw new DbmsVersionUnavailableException("Failed to determine the VERSION for DBMS installed in ["
                    + dbmsPath + "]");
        } else if (!errorsOutput.isEmpty()) {
            mEventRecorder.error("98ebeca1-ec6a-4afd-8a03-963b2687542b",
                    "Errors occurred while getting the PG VERSION for DBMS {1} "
                            + "installed in: {2} despite the script returning "
                            + "a success status [{3}]. Continuing anyway...",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbmsPath),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, errorsOutput));
        }
        final List<String> warningsOutput = getWarnings(normalOutput);
        if (!warningsOutput.isEmpty()) {
            mEventRecorder.warn("e8443bdd-e53b-4430-9f73-52d321a1c609",
                    "Warnings were raised while getting the PG VERSION for DBMS {1} "
                            + "installed in: {2} despite the script returning a success status: {3}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbmsPath),
                    mEventRecorder.newArgument(InfrastructureDomain.sqlWarning, warningsOutput));
        }
        // Empty stdout after a zero exit is treated as a failure, because there is no line to
        // parse.
        if (normalOutput.isEmpty()) {
            mEventRecorder.error("58765b67-0df0-448b-a8f5-b4a67c6cc5d3",
                    "Received no output while reading the PG VERSION for DBMS {1} "
                            + "installed in: {2} despite the script returning a success status: {3}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbmsPath),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, errorsOutput));
            throw new DbmsVersionUnavailableException("Failed to determine the PG Version for DBMS installed in ["
                    + dbmsPath + "]");
        }
        // Only the first stdout line is parsed; it must pass PgVersion.isValid before PgVersion.of
        // is called, and otherwise all output is logged and the read fails.
        final String firstLine = normalOutput.get(0);
        if (!PgVersion.isValid(firstLine)) {
            mEventRecorder.error("c03502c7-950d-440b-a808-93081babffaa",
                    "Failed to parse the PG VERSION for DBMS {1} installed in: {2}. "
                            + "PG VERSION contents were: {3}",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbmsPath),
                    mEventRecorder.newArgument(dbmsVersion, joinLines(normalOutput)));
            throw new DbmsVersionUnavailableException("Failed to parse the PG Version for DBMS installed in ["
                    + dbmsPath + "]");
        }
        return PgVersion.of(firstLine);
    }

    /**
     * Slaves are skipped and return false. On other DBMSs backup_label is renamed to
     * backup_label.last; the method returns true after the first successful move, while a failed
     * rename is logged and gives false.
     */
    private boolean clearBlockingFiles(final File dbmsPath, final DbmsConfiguration dbms) {
        if (mDbmsHelper.isSlave(dbms)) {
            return false;
        }
        File[] blockers = dbmsPath.listFiles(BACKUP_LABEL_FILE_FILTER);
        for (File blocker :blockers) {
            if (blocker.isFile()) {
                try {
                    Files.move(blocker, new File(blocker.getPath().concat(".last")));
                    return true;
                } catch (IOException e) {
                    mEventRecorder.error("96528b06-75e4-48fe-8182-c4208b45fb49", e,
                            "Could not rename orphaned backup_label in {1}, unable to start database ",
                            mEventRecorder.newArgument(dbmsDir, dbmsPath));
                }
            }
        }
        return false;
    }

    /**
     * Keeps only lines that start with the prefix, with the prefix removed, so "warning: low disk"
     * becomes "low disk"; an empty input gives an empty list.
     */
    private List<String> getWarnings(final List<String> normalOutput) {
        final List<String> warningsOutput = Lists.newArrayList();
        for (final String outputLine : normalOutput) {
            if (outputLine.startsWith(WARNING_PREFIX)) {
                warningsOutput.add(outputLine.substring(WARNING_PREFIX.length()));
            }
        }
        return warningsOutput;
    }

    /**
     * Uses only the last name component of the data directory, so two data directories with the
     * same final name share one log folder.
     */
    private File getLogDirectory(final File dbmsPath) {
        return new File(getBasePostgresLogDirectory(), dbmsPath.getName());
    }

    /**
     * Binding to a null address lets the OS choose a free ephemeral port on the wildcard address.
     * The socket is closed on return, so the port is released before the start script uses it.
     */
    private static int getRandomPort() throws IOException {
        try (final Socket sock = new Socket()) {
            sock.bind(null);
            return sock.getLocalPort();
        }
    }

    /**
     * Only UNKNOWN and DOES_NOT_EXIST lead to initialization. STOPPED and RUNNING are returned as
     * already initialized, and unavailable filesystems throw because initialization cannot work
     * around them.
     */
    @Override
    public EngineProperties initPostgres(
            final String osUser,
            final DbmsConfiguration dbms)
            throws DatabaseException {
        final EngineProperties currentStatus = getPostgresStatus(dbms);
        switch (currentStatus.getStatus()) {
            case STOPPED:
                mEventRecorder.info("dd6ff4a3-b6fe-4eac-9d8c-126ffba95734",
                        "No need to initialize DBMS {1} since it is stopped",
                        mEventRecorder.newArgument(configuration, dbms));
                return currentStatus;
            case UNKNOWN:
            case DOES_NOT_EXIST:
                try {
                    return tryInit(osUser, dbms);
                } catch (final FilesystemNotConfiguredException | IOException | InterruptedException err) {
                    throw newDatabaseException("Unable to initialize the following DBMS (OS user '"
                            + osUser + "'):", dbms, err);
                }
            case RUNNING:
                mEventRecorder.info("3ac3bf72-e55d-4d47-a822-6f23cf2f6889",
                        "No need to initialize DBMS {1} since it is running",
                        mEventRecorder.newArgument(configuration, dbms));
                return currentStatus;
            case FILESYSTEM_NOT_MOUNTED:
            case FILESYSTEM_NOT_SET:
            case FILESYSTEM_NOT_CREATED:
                throw new DatabaseException("The file system '"
                        + dbms.getBaseDbmsConfig().getOptionalFilesystem()
                        + "' is not available and it is required to initialize DBMS '"
                        + dbms.getBaseDbmsConfig().getDbmsUuid() + "' (OS user '" + osUser + "')");
            default:
                throw new IllegalStateException("Unknown engine status '" + currentStatus.getStatus()
                        + "'. Only the following values are allowed: "
                        + EnumSet.allOf(EngineProperties.Status.class));
        }
    }

    /**
     * The checks run in order: OS user, then database user, then password. Each must be non-empty,
     * and the OS user becomes the owner of the new directory.
     */
    private EngineProperties tryInit(
            final String osUser, final DbmsConfiguration dbms)
            throws IOException, InterruptedException, DatabaseException, FilesystemNotConfiguredException {
        if (Strings.isNullOrEmpty(osUser)) {
            throw new DatabaseException(
                    "The OS user is required when initializing a DBMS "
                    + "since it will be the owner of the folder");
        }
        if (Strings.isNullOrEmpty(dbms.getDataSource().getUser())) {
            throw new DatabaseException("The dbms user must be present.");
        }
        if (Strings.isNullOrEmpty(dbms.getDataSource().getPassword())) {
            throw new DatabaseException("The dbms password must be present.");
        }
        // Only mounting is required here, since a missing directory is the expected state before
        // initialization.
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        if (!dbmsPathResult.isMounted()) {
            return dbmsPathResult.getErrorProperties();
        }
        final File dbmsPath = dbmsPathResult.getPath();
        // An existing directory is refused rather than reused, so another engine's data is never
        // initialized over.
        if (dbmsPath.exists()) {
            return newErrorProperties(dbms, -1, -1, Status.UNKNOWN, dbmsPath.getAbsolutePath(),
                    "Configured directory '" + dbmsPath.getAbsolutePath()
                            + "' already exists, and may be used by another Postgres engine.",
                    Collections.<String>emptyList());
        }
        // mkdirs also creates missing parents, and a false result is reported as an error without
        // running the script.
        if (!dbmsPath.mkdirs()) {
            return newErrorProperties(dbms, -1, -1, Status.UNKNOWN, dbmsPath.getAbsolutePath(),
                    "Configured directory '" + dbmsPath.getAbsolutePath() + "' could not be created",
                    Collections.<String>emptyList());
        }

        // Temporary file holding the password for the init script; deleted once the init script has run.
        final File pwdFile = File.createTempFile("pwd", "tmp");
        // deleteOnExit is a backstop; the finally block below deletes the file as soon as the
        // script returns or throws.
        pwdFile.deleteOnExit();
        // The password goes into a temporary file whose path is passed to the script, so it does
        // not appear in the argument list that is logged or visible to other processes.
        Files.write(dbms.getDataSource().getPassword(),
                pwdFile,
                Charsets.ISO_8859_1);

        mEventRecorder.info("eb9fe3e1-dac7-424b-9a34-efa96c692270",
                "Initializing new postgres data dir in {1} using binary path {2} as user {3} with dbms config:\n"
                        + dbms.toString(),
                mEventRecorder.newArgument(file, dbmsPath.getAbsolutePath()),
                mEventRecorder.newArgument(file, bin(dbms)),
                mEventRecorder.newArgument(user, osUser));
        final CommonScriptUtilities.DefaultScriptOutcome outcome;
        try {
            // The init script takes the data directory, database user, password file path and bin
            // directory, in that order.
            outcome = mScriptUtilities.impersonateAndConsume(
                        osUser,
                        new String[]{
                            mScriptUtilities.libExec(CMD_INIT),
                            dbmsPath.getAbsolutePath(),
                            dbms.getDataSource().getUser(),
                            pwdFile.getAbsolutePath(),
                            bin(dbms)
                        }
                );
        } finally {
            pwdFile.delete();
        }
        // On success the config files are extended, replication settings are appended for a master
        // or standalone DBMS using the version now stored in the directory, and STOPPED is
        // reported because the new engine is not started.
        if (outcome.getExitCode() == 0) {
            modifyPgConfigFiles(dbmsPath, dbms);
            if (mDbmsHelper.isMasterOrStandalone(dbms)) {
                setAsReplicationMaster(dbmsPath, readPgVersion(dbms));
            }
            return newSuccessProperties(dbms, -1, -1, Status.STOPPED,
                    dbmsPath.getAbsolutePath(), joinLines(outcome.getProcessOutput()));
        }

        // The error is built before the directory is deleted as its owner, so a retry finds no
        // directory and passes the existence check above.
        final EngineProperties errorMsg = newErrorProperties(dbms, -1, -1, Status.DOES_NOT_EXIST,
                dbmsPath.getAbsolutePath(),
                joinLines(outcome.getProcessOutput()),
                outcome.getProcessErrors());
        mScriptUtilities.deleteRecursively(Optional.of(osUser), dbmsPath);
        return errorMsg;
    }

    @Override
    public EngineProperties stopPostgres(final DbmsConfiguration dbms)
            throws DatabaseException {
        try {
            // Stopping needs a mounted, existing directory; otherwise the path error is returned
            // without running the script.
            final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
            if (dbmsPathResult.hasError()) {
                return dbmsPathResult.getErrorProperties();
            }
            final File dbmsPath = dbmsPathResult.getPath();
            final String osUser = mScriptUtilities.getOwner(dbmsPath);
            // The configured version picks the bin directory, and the configuration is attached to
            // the result afterwards.
            return addDbmsConfig(
                    tryStopPostgres(osUser, dbmsPath, PgVersion.of(dbms.getDataSource().getDbmsVersion())), dbms);
        } catch (IOException | InterruptedException | FilesystemNotConfiguredException error) {
            throw newDatabaseException("Unable to stop the following DBMS:", dbms, error);
        }
    }

    /**
     * This overload needs no filesystem lookup. Separate catch blocks give an interruption its own
     * message and restore the interrupt flag.
     */
    @Override
    public EngineProperties stopPostgres(
            final String osUser,
            final File dbmsPath,
            final String pgVersion)
            throws DatabaseException {
        try {
            return tryStopPostgres(osUser, dbmsPath, PgVersion.of(pgVersion));
        } catch (final IOException e) {
            throw new DatabaseException(
                "Unable to stop the DBMS in path '" + dbmsPath.getAbsolutePath() + "' " +
                "(OS user '" + osUser + "' and pg version '" + pgVersion + "')", e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DatabaseException(
                "Interrupted while stopping the DBMS in path '" + dbmsPath.getAbsolutePath() + "' " +
                "(OS user '" + osUser + "' and pg version '" + pgVersion + "')", e);
        }
    }

    private EngineProperties tryStopPostgres(
            final String osUser,
            final File dbmsPath,
            final PgVersion pgVersion)
            throws IOException, InterruptedException {
        // The stop script receives the same log directory that the start script used.
        final String dbLogPath = getLogDirectory(dbmsPath).getAbsolutePath();
        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(
                        osUser,
                        new String[] {
                            mScriptUtilities.libExec(CMD_STOP),
                            dbmsPath.getAbsolutePath(),
                            dbLogPath,
                            bin(pgVersion)
                        }
                );
        final String stopOutput = joinLines(outcome.getProcessOutput());
        // A zero exit is reported as STOPPED without running the status script; on failure the
        // status is inferred from stdout, so "no server running" still gives STOPPED. No
        // configuration is attached because callers may add it.
        if (outcome.getExitCode() == 0) {
            return newSuccessProperties(null, -1, -1,
                    Status.STOPPED, dbmsPath.getAbsolutePath(), stopOutput);
        } else {
            return newErrorProperties(null, -1, -1, inferStatusResult(stopOutput),
                    dbmsPath.getAbsolutePath(), stopOutput, outcome.getProcessErrors());
        }
    }

    /**
     * Wraps every checked failure in DatabaseException, after restoring the interrupt flag when
     * the cause was an interruption.
     */
    @Override
    public EngineProperties getPostgresStatus(final DbmsConfiguration dbms)
            throws DatabaseException {
        try {
            return tryGetPostgresStatus(dbms);
        } catch (FilesystemNotConfiguredException | IOException | InterruptedException err) {
            if (err instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new DatabaseException(
                "Unable to get the status of the following DBMS:\n" + dbms, err);
        }
    }

    private EngineProperties tryGetPostgresStatus(final DbmsConfiguration dbms)
            throws IOException, InterruptedException, FilesystemNotConfiguredException {
        // The checks run from cheapest to most expensive, and these early states are returned as
        // success properties because they describe where the DBMS stands rather than a failure.
        if (!dbms.getBaseDbmsConfig().hasFilesystem()) {
            return newSuccessProperties(dbms, -1, -1, Status.FILESYSTEM_NOT_SET, null,
                    "DBMS '" + dbms.getBaseDbmsConfig().getDbmsUuid() + "' does not reference a filesystem");
        }
        final FilesystemAvailabilityMap.FilesystemAvailabilityInfo fsInfo =
            mFilesystemAvailability.getLastKnownFilesystemInfo(
                dbms.getBaseDbmsConfig().getFilesystemUuid());
        // Only fixed-size filesystems carry a creation status that is checked; they must report
        // AutoCreationSuccessful before the directory is examined.
        if (fsInfo.getConfiguration().getTypeUuid().equals(
                    FixedSizeFilesystemConfiguration.grabLoadableMessageUuid())
                && fsInfo.getConfiguration().getBaseFilesystemConfig().getCreationStatus()
                    != FilesystemCreationStatus.AutoCreationSuccessful) {
            return newSuccessProperties(dbms, -1, -1, Status.FILESYSTEM_NOT_CREATED, null,
                    "DBMS '" + dbms.getBaseDbmsConfig().getDbmsUuid() + "' references a filesystem "
                            + "that has not been created yet");
        }
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        // The path is taken before the mount check; PathResult always holds a path, so the
        // unmounted case can still report it.
        final String path = dbmsPathResult.getPath().getAbsolutePath();
        if (!dbmsPathResult.isMounted()) {
            return newSuccessProperties(dbms, -1, -1, Status.FILESYSTEM_NOT_MOUNTED, path,
                    "The filesystem for DBMS '" + dbms.getBaseDbmsConfig().getDbmsUuid()
                            + "' is not mounted");
        }
        final File dbmsPath = dbmsPathResult.getPath();
        if (!dbmsPath.exists()) {
            return newSuccessProperties(dbms, -1, -1, Status.DOES_NOT_EXIST, path,
                "Configured folder '" + dbmsPath.getAbsolutePath()
                        + "' for DBMS '" + dbms.getBaseDbmsConfig().getDbmsUuid() + "' does not exist and "
                        + "must be created by initializing a Postgres engine there");
        }
        // Only an existing directory on a mounted filesystem reaches the status script, run as the
        // directory owner with the configured version.
        final String osUser = mScriptUtilities.getOwner(dbmsPath);
        final PgVersion pgVersion = PgVersion.of(dbms.getDataSource().getDbmsVersion());
        return addDbmsConfig(computePostgresStatus(osUser, dbmsPath, pgVersion), dbms);
    }

    @Override
    public EngineProperties getPostgresStatus(
            final String osUser, final File dbmsPath, final String pgVersion)
            throws DatabaseException {
        // A missing directory is answered without running a script. Unlike the configuration-based
        // overload, this one does not look at the filesystem.
        if (!dbmsPath.exists()) {
            return newSuccessProperties(null, -1, -1, Status.DOES_NOT_EXIST, dbmsPath.getAbsolutePath(),
                "Requested directory '" + dbmsPath.getAbsolutePath() + "' " +
                "(OS user '" + osUser + "', pg version '" + pgVersion + "') " +
                "does not exist and must be created by initializing a Postgres engine there");
        }
        try {
            return computePostgresStatus(osUser, dbmsPath, PgVersion.of(pgVersion));
        } catch (final IOException e) {
            throw new DatabaseException(
                "Unable to get status for DBMS in folder '" + dbmsPath.getAbsolutePath() + "' " +
                "(user '" + osUser + "' and pg version '" + pgVersion + "')", e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DatabaseException("Interrupted while waiting to get status for DBMS in folder '"
                    + dbmsPath.getAbsolutePath() + "' (user '" + osUser + "' and pg version '" + pgVersion + "')", e);
        }
    }

    /**
     * Port and pid are parsed from stdout whatever the exit code. For output containing 'PID: 321'
     * and 'port: "5432"' the result is pid 321 and port 5432, and missing values become -1, which
     * newBaseEngineProperties leaves unset.
     */
    private EngineProperties computePostgresStatus(
            final String osUser, final File dbmsPath, final PgVersion pgVersion)
            throws IOException, InterruptedException {
        final String dbmsAbsolutePath = dbmsPath.getAbsolutePath();
        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(
                        osUser,
                        new String[] {
                            mScriptUtilities.libExec(CMD_STATUS),
                            dbmsAbsolutePath,
                            bin(pgVersion)
                        }
                );
        final String outputLines = joinLines(outcome.getProcessOutput());
        final int port = parsePort(outputLines);
        final int pid = parsePid(outputLines);
        // A non-zero exit still gives success properties, because the status script can exit
        // non-zero for a stopped server. Stderr is appended to the message and the status still
        // comes from stdout text.
        if (outcome.getExitCode() == 0) {
            return newSuccessProperties(
                    null, port, pid, inferStatusResult(outputLines), dbmsAbsolutePath, outputLines);
        }
        return newSuccessProperties(
                null, port, pid, inferStatusResult(outputLines),
                dbmsAbsolutePath, outputLines + errorLines(outcome.getProcessErrors()));
    }

    @Override
    public EngineProperties createPostgresDb(final DbmsConfiguration dbms)
            throws DatabaseException {
        try {
            return tryCreatePostgresDb(dbms);
        } catch (FilesystemNotConfiguredException | IOException | InterruptedException exception) {
            throw newDatabaseException("Unable to create database for the following DBMS:", dbms, exception);
        }
    }

    private EngineProperties tryCreatePostgresDb(final DbmsConfiguration dbms)
            throws IOException, InterruptedException, FilesystemNotConfiguredException {
        // A database is only created on a running engine, and the port the engine is running on is
        // passed to the script.
        final EngineProperties currentStatus = tryGetPostgresStatus(dbms);
        if (currentStatus.getStatus() != EngineProperties.Status.RUNNING) {
            return currentStatus;
        } else {
            final File dbmsPath = new File(currentStatus.getAbsolutePath());
            final String osUser = mScriptUtilities.getOwner(dbmsPath);
            final CommonScriptUtilities.DefaultScriptOutcome outcome =
                    mScriptUtilities.impersonateAndConsume(
                            osUser,
                            new String[] {
                                mScriptUtilities.libExec(CMD_CREATE),
                                dbms.getDataSource().getUser(),
                                String.valueOf(currentStatus.getRunningPort()),
                                dbms.getDataSource().getDatabaseName(),
                                bin(dbms)
                            }
                    );
            final String creationOutput = joinLines(outcome.getProcessOutput());
            // A failure whose output contains "already exists" counts as success, so repeated
            // calls on the same database all report RUNNING without an error.
            if (outcome.getExitCode() != 0 && !creationOutput.contains(PG_ALREADY_EXISTS)) {
                return newErrorProperties(dbms, currentStatus.getRunningPort(), currentStatus.getPid(),
                        EngineProperties.Status.RUNNING, dbmsPath.getAbsolutePath(),
                        creationOutput, outcome.getProcessErrors());
            } else {
                return newSuccessProperties(dbms, currentStatus.getRunningPort(), currentStatus.getPid(),
                        EngineProperties.Status.RUNNING, dbmsPath.getAbsolutePath(), creationOutput);
            }
        }
    }

    /**
     * This method can be used to promote a postgres slave DBMS to a master DBMS.
     *
     * @param dbms the configuration for the slave DBMS.
     * @return the resultant status of the PG instance.
     */
    @Override
    public EngineProperties promotePostgresSlave(final DbmsConfiguration dbms)
            throws DatabaseException {
        try {
            return tryPromotePostgres(dbms);
        } catch (FilesystemNotConfiguredException | IOException | InterruptedException exception) {
            throw newDatabaseException("Unable to promote the following DBMS to standalone:", dbms, exception);
        }
    }

    /**
     * This method tries to promote a postgres slave DBMS to a master DBMS.
     *
     * @param dbms the configuration for the slave dbms.
     */
    private EngineProperties tryPromotePostgres(final DbmsConfiguration dbms)
            throws IOException, InterruptedException, FilesystemNotConfiguredException {
        // Promotion is only tried on a running engine; any other status is returned unchanged.
        final EngineProperties currentStatus = tryGetPostgresStatus(dbms);
        if (currentStatus.getStatus() != EngineProperties.Status.RUNNING) {
            return currentStatus;
        } else {
            final File dbmsPath = new File(currentStatus.getAbsolutePath());
            final String osUser = mScriptUtilities.getOwner(dbmsPath);
            final CommonScriptUtilities.DefaultScriptOutcome outcome =
                    mScriptUtilities.impersonateAndConsume(
                            osUser,
                            new String[] {
                                mScriptUtilities.libExec(CMD_PROMOTE),
                                dbmsPath.getAbsolutePath(),
                                bin(dbms)
                            }
                    );
            // On failure the status is inferred from the promote output; on success a full status
            // is read again so the result reflects the engine after promotion and includes the
            // configuration.
            if (outcome.getExitCode() != 0) {
                final String promoteOutput = joinLines(outcome.getProcessOutput());
                final EngineProperties.Status status = inferStatusResult(promoteOutput);
                return newErrorProperties(dbms, currentStatus.getRunningPort(), currentStatus.getPid(),
                        status, dbmsPath.getAbsolutePath(), promoteOutput, outcome.getProcessErrors());
            } else {
                return tryGetPostgresStatus(dbms);
            }
        }
    }

    @Override
    public EngineProperties runPgUpgrade(final DbmsConfiguration dbmsConfig,
                                         final String oldBinDir,
                                         final String targetBinDir,
                                         final String oldDataDir,
                                         final String targetDataDir,
                                         final String dbmsUserName,
                                         final File workingDir)
            throws FatalDbmsUpgradeException {
        // emptyToNull makes an empty string fail exactly like null, with a NullPointerException;
        // workingDir is not checked here.
        checkNotNull(dbmsConfig);
        checkNotNull(emptyToNull(oldBinDir));
        checkNotNull(emptyToNull(targetBinDir));
        checkNotNull(emptyToNull(oldDataDir));
        checkNotNull(emptyToNull(targetDataDir));
        checkNotNull(emptyToNull(dbmsUserName));
        checkNotNull(emptyToNull(dbmsUserName));
        try {
            return tryRunPgUpgrade(
                dbmsConfig, oldBinDir, targetBinDir, oldDataDir, targetDataDir, dbmsUserName, workingDir);
        } catch (final FilesystemNotConfiguredException | IOException | InterruptedException exception) {
            throw newFatalDbmsUpgradeException("Unable to upgrade the following DBMS:", dbmsConfig, exception);
        }
    }

    /**
     * Same wrapping as newDatabaseException, but for upgrade failures: it restores the interrupt
     * flag and appends the configuration.
     */
    private FatalDbmsUpgradeException newFatalDbmsUpgradeException(
            final String message, final DbmsConfiguration dbms, final Exception exception) {
        if (exception instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        return new FatalDbmsUpgradeException(message + "\n" + dbms, exception);
    }

    private EngineProperties tryRunPgUpgrade(final DbmsConfiguration dbms,
                                         final String oldBinDirString,
                                         final String newBinDirString,
                                         final String oldDataDirString,
                                         final String newDataDirString,
                                         final String dbmsUserName,
                                         final File workingDir)
            throws IOException, InterruptedException, FatalDbmsUpgradeException, FilesystemNotConfiguredException {
        // pg_upgrade needs the old engine stopped, so any other status throws and names the status
        // that was found.
        final EngineProperties currentStatus = tryGetPostgresStatus(dbms);
        if (currentStatus.getStatus() != EngineProperties.Status.STOPPED) {
            throw new FatalDbmsUpgradeException("Cannot run postgres upgrade because postgres engine is not stopped. "
                    + "Actual status was: " + currentStatus.getStatus());
        } else {
            final File dbmsPath = new File(currentStatus.getAbsolutePath());
            final String osUser = mScriptUtilities.getOwner(dbmsPath);
            // Both bin directories and both data directories are passed explicitly, so no bin
            // directory is derived from the configuration here.
            final String[] commandAndParms = {
                    mScriptUtilities.libExec(CMD_PG_UPGRADE),
                    oldBinDirString,
                    newBinDirString,
                    oldDataDirString,
                    newDataDirString,
                    dbmsUserName
            };

            mEventRecorder.info("d5cd243e-b0fe-4911-bad7-15696b5776e6",
                    "Launching {1} as user {2} in working directory {3} with parameters: {4}",
                    mEventRecorder.newArgument(command, CMD_PG_UPGRADE),
                    mEventRecorder.newArgument(user, osUser),
                    mEventRecorder.newArgument(file, workingDir.getAbsolutePath()),
                    mEventRecorder.newArgument(command, Joiner.on(" ").join(commandAndParms))
            );

            // The script runs with workingDir as its current directory, so files it writes
            // relative to that directory land there.
            final CommonScriptUtilities.DefaultScriptOutcome outcome =
                    mScriptUtilities.impersonateAndConsumeInDir(osUser, workingDir, commandAndParms);

            logOutcome(CMD_PG_UPGRADE, outcome);

            // A non-zero exit is fatal after the full output has been logged; on success the
            // status is read with the configured, post-upgrade version.
            if (outcome.getExitCode() != 0) {
                throw new FatalDbmsUpgradeException(
                        "Running pg_upgrade returned a non zero return code: %d", outcome.getExitCode());
            } else {
                final PgVersion pgVersion = PgVersion.of(dbms.getDataSource().getDbmsVersion());
                return addDbmsConfig(computePostgresStatus(osUser, dbmsPath, pgVersion), dbms);
            }
        }
    }

    /**
     * Failures are reported as FatalDbmsUpgradeException, the same type runPgUpgrade uses.
     */
    @Override
    public EngineProperties vacuumAnalyzeAllDbs(final DbmsConfiguration dbmsConfig,
                                                final int dbmsPort,
                                                final String dbmsUserName)
            throws FatalDbmsUpgradeException {
        try {
            return tryVacuumAnalyzeAllDbs(dbmsConfig, dbmsPort, dbmsUserName);
        } catch (final FilesystemNotConfiguredException | IOException | InterruptedException exception) {
            throw newFatalDbmsUpgradeException(
                "Unable to run " + CMD_PG_VACUUM_ANALYZE_ALL_DBS + " on the following DBMS:",
                dbmsConfig,
                exception);
        }
    }

    private EngineProperties tryVacuumAnalyzeAllDbs(
            final DbmsConfiguration dbms,
            final int dbmsPort,
            final String dbmsUserName)
            throws IOException, InterruptedException, FatalDbmsUpgradeException, FilesystemNotConfiguredException {
        // Vacuum and analyze need a running engine; any other status throws before the script is
        // launched.
        final EngineProperties currentStatus = tryGetPostgresStatus(dbms);
        if (currentStatus.getStatus() != EngineProperties.Status.RUNNING) {
            throw new FatalDbmsUpgradeException("Cannot run postgres upgrade while postgres engine is running");
        } else {
            final File dbmsPath = new File(currentStatus.getAbsolutePath());
            final String osUser = mScriptUtilities.getOwner(dbmsPath);
            // The script takes the port, the database user and the bin directory of the configured
            // version.
            final String[] commandAndParms = {
                    mScriptUtilities.libExec(CMD_PG_VACUUM_ANALYZE_ALL_DBS),
                    String.valueOf(dbmsPort),
                    dbmsUserName,
                    bin(dbms)
            };

            mEventRecorder.info("4cf279e2-ec30-488d-926a-b74d193ecb82",
                    "Launching {1} as user {2} with parameters: {3}",
                    mEventRecorder.newArgument(command, CMD_PG_VACUUM_ANALYZE_ALL_DBS),
                    mEventRecorder.newArgument(user, osUser),
                    mEventRecorder.newArgument(command, Joiner.on(" ").join(commandAndParms))
            );

            final CommonScriptUtilities.DefaultScriptOutcome outcome =
                    mScriptUtilities.impersonateAndConsume(osUser, commandAndParms);

            logOutcome(CMD_PG_VACUUM_ANALYZE_ALL_DBS, outcome);

            // A non-zero exit throws after logOutcome has recorded the output; otherwise a fresh
            // status with the configuration is returned.
            if (outcome.getExitCode() != 0) {
                throw new FatalDbmsUpgradeException(
                        "Running pg_upgrade returned a non zero return code: %d", outcome.getExitCode());
            } else {
                final PgVersion pgVersion = PgVersion.of(dbms.getDataSource().getDbmsVersion());
                return addDbmsConfig(computePostgresStatus(osUser, dbmsPath, pgVersion), dbms);
            }
        }
    }

    /**
     * Builds the runtime state from engine properties. The pid and port are copied only when
     * present, which means only when they were positive, and exactly one service entry is created.
     * properties must carry a DBMS configuration, because its application id is read without a
     * presence check.
     */
    @Override
    public DbmsRuntimeState newRuntimeState(final EngineProperties properties) {
        final BaseRuntimeState.Builder baseBuilder = BaseRuntimeState.newBuilder(1, 0)
                .setApplication(properties.getDbms().getBaseDbmsConfig().getDbms())
                .setTimestamp(mClock.instant());
        if (properties.hasPid()) {
            baseBuilder.setPid(properties.getPid());
        }
        final ServicePortInformation.Builder servicePBuilder = baseBuilder.addServicePortInformationBuilder();
        servicePBuilder.addService(ServiceInformation.newBuilder()
                .setServiceName(ServiceName.DatabaseManagementService.getName()));
        if (properties.hasRunningPort()) {
            servicePBuilder.setServicePort(properties.getRunningPort());
        }
        final DbmsRuntimeState.Builder runtimeStateBuilder = DbmsRuntimeState.newBuilder();
        runtimeStateBuilder.setBase(baseBuilder);
        // Disk space information is only added when an absolute path is known.
        if (properties.hasAbsolutePath()) {
            appendPartitionSpaceInfo(runtimeStateBuilder.setAbsolutePath(properties.getAbsolutePath()));
        }
        return runtimeStateBuilder.build();
    }

    /**
     * A failing mounted-device report never fails the runtime state; the builder is returned
     * without space information, and an interruption restores the flag.
     */
    private DbmsRuntimeState.Builder appendPartitionSpaceInfo(final DbmsRuntimeState.Builder builder) {
        final MountedDevice report;
        try {
            report = mScriptUtilities.getMountedDeviceReport(builder.getAbsolutePath());
        } catch (IOException ignore) {
            return builder;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return builder;
        }
        return builder.setDbmsPartitionSpace(mDirectoryHelper.newDiskSpaceReport(report));
    }

    @Override
    public DataSourceProperties getPostgresRecoveryProperties(
            final DbmsConfiguration configuration) throws IOException, FilesystemException {
        // Needs a mounted, existing data directory that contains recovery.conf, otherwise an
        // exception is thrown.
        final ConfigurationProperties props =
            loadPostgresProperties(configuration, RECOVERY_FILENAME);
        final String connectionInfo = props.getProperty(KEY_CONNINFO);
        checkNotNull(connectionInfo, "Failed to read connection information from slave recovery file.");
        final List<String> matches = parseConnectionString(connectionInfo);
        // One match gives four entries: the whole match followed by port, host and user. A missing
        // match or a second match changes the size and fails here.
        checkState(matches.size() == 4, "Failed to parse connection string from slave recovery file.");
        // For "'port=5432 host=db1 user=rep'" this yields port 5432, host "db1" and user "rep".
        // Integer.valueOf cannot fail, because the group holds digits only.
        final int port = Integer.valueOf(checkNotNull(matches.get(1)));
        final String hostname = checkNotNull(matches.get(2));
        final String user = checkNotNull(matches.get(3));

        mEventRecorder.info("acafe5a7-f42a-4e75-9766-70aec87361fb",
                "Slave {1} recovery configuration currently indicates datadir {2}, port {3}, hostname {4}, and user {5}.",
                mEventRecorder.newArgument(dbmsUuid, configuration.getBaseDbmsConfig().getDbmsUuid()),
                mEventRecorder.newArgument(dbmsDir, configuration.getBaseDbmsConfig().getDirectory()),
                mEventRecorder.newArgument(InfrastructureDomain.port, port),
                mEventRecorder.newArgument(InfrastructureDomain.hostname, hostname),
                mEventRecorder.newArgument("username", user));

        // buildPartial is used because only port, server name and user are known from the recovery
        // file.
        return DataSourceProperties.newBuilder()
                .setPort(port)
                .setServerName(hostname)
                .setUser(user)
                .buildPartial();
    }

    /**
     * Lines are read as ISO-8859-1, and the directory must be mounted and existing.
     */
    private ConfigurationProperties loadPostgresProperties(
            final DbmsConfiguration dbms, final String filename) throws IOException, FilesystemException {
        final File dbmsPath = getExistingDbmsPath(dbms);
        final File file = new File(dbmsPath, filename);
        final List<String> lines = Files.readLines(file, Charsets.ISO_8859_1);
        return mPropertiesFactory.newProperties(lines);
    }

    /**
     * The whole file is overwritten with the properties' lines joined by the platform separator,
     * with no trailing separator added.
     */
    private void savePostgresProperties(
            final DbmsConfiguration dbms, final String filename,
            final ConfigurationProperties properties) throws IOException, FilesystemException {
        final File dbmsPath = getExistingDbmsPath(dbms);
        final File file = new File(dbmsPath, filename);
        Files.write(JOINER.join(properties.getLines()), file, Charsets.ISO_8859_1);
    }

    /**
     * Each find contributes groupCount()+1 entries with group 0 first; with PATTERN_CONNINFO that
     * means four entries per match.
     */
    private List<String> parseConnectionString(final String connectionInfo) {
        final Matcher matcher = PATTERN_CONNINFO.matcher(connectionInfo);
        final List<String> matches = Lists.newArrayList();
        while (matcher.find()) {
            for (int groupIndex = 0; groupIndex < matcher.groupCount() + 1; groupIndex++) {
                matches.add(matcher.group(groupIndex));
            }
        }
        return matches;
    }

    @Override
    public void overwritePostgresRecoveryConfiguration(
            final DbmsConfiguration slave, final String masterHost, final int masterPort, final String masterUser)
            throws IOException, FilesystemException {
        // Starts from empty properties, so everything previously in recovery.conf is replaced by
        // these three settings. The connection string is written in the exact form
        // PATTERN_CONNINFO reads back.
        checkArgument(mDbmsHelper.isSlave(slave),
                "DBMS defined by the following configuration does not denote a postgres slave:\n%s", slave);
        final ConfigurationProperties properties =
            mPropertiesFactory.newProperties(Lists.<String>newArrayList());
        properties.setProperty("restore_command", "'/bin/false'");
        properties.setProperty("standby_mode", "'on'");
        properties.setProperty(KEY_CONNINFO,
                "'port=" + masterPort + " host=" + masterHost + " user=" + masterUser + "'");
        mEventRecorder.info("ba9d1b0f-6c21-4838-a1e3-85eb4672ab29",
                "Recovery configuration of slave is:\n {1}",
                mEventRecorder.newArgument(configuration, properties.getLines()));
        savePostgresProperties(slave, RECOVERY_FILENAME, properties);
    }

    @Override
    public void removePostgresRecoveryConfiguration(final DbmsConfiguration slave)
        throws IOException, FilesystemException {
        // A missing recovery file is treated as already removed; a failed delete throws
        // IllegalStateException with the path.
        checkArgument(mDbmsHelper.isSlave(slave),
            "DBMS defined by the following configuration does not denote a postgres slave:\n%s", slave);
        final File dbmsPath = getExistingDbmsPath(slave);
        final File recoveryFile = new File(dbmsPath, RECOVERY_FILENAME);
        if (!recoveryFile.exists()) {
            return;
        }
        final boolean success = recoveryFile.delete();
        checkState(success, "Deletion of recovery file '%s' failed", recoveryFile.getAbsolutePath());
    }

    @Override
    public void enableHotStandbyOption(final DbmsConfiguration slave) throws IOException, FilesystemException {
        changeHotStandbyOption(slave, ON);
    }

    @Override
    public void disableHotStandbyOption(final DbmsConfiguration slave) throws IOException, FilesystemException {
        changeHotStandbyOption(slave, OFF);
    }

    private void changeHotStandbyOption(
        final DbmsConfiguration slave, final String value) throws IOException, FilesystemException {
        // The value is checked before the slave check, and both throw IllegalArgumentException.
        checkArgument(ON.equals(value) || OFF.equals(value),
                "Allowed values are only '%s' or '%s' but '%s' was provided", ON, OFF, value);
        checkArgument(mDbmsHelper.isSlave(slave),
            "DBMS defined by the following configuration does not denote a postgres slave:\n%s", slave);
        updateProperty(slave, PROPERTY_HOT_STANDBY, value, ADD_IF_MISSING);
    }

    /**
     * Also used for non-slave DBMSs from tryStartPostgres. Nothing is written when the key is
     * absent and toAdd is false, or when the value already matches ignoring case ("ON" versus
     * "on"); otherwise the value is set and the whole file is rewritten.
     */
    private void updateProperty(
            final DbmsConfiguration slave,
            final String propertyKey,
            final String value,
            final boolean toAdd)
            throws IOException, FilesystemException {
        final ConfigurationProperties properties = loadPostgresProperties(slave, CONF_FILENAME);
        final String currentValue = properties.getProperty(propertyKey);
        if ((currentValue == null) && !toAdd) {
            return;
        }
        if (value.equalsIgnoreCase(currentValue)) {
            return;
        }
        properties.setProperty(propertyKey, value);
        savePostgresProperties(slave, CONF_FILENAME, properties);
    }

    @Override
    public void cleanPostgresSlaveDirectory(final DbmsConfiguration slave) throws IOException, FilesystemException {
        checkArgument(mDbmsHelper.isSlave(slave),
                "DBMS defined by the following configuration does not denote a postgres slave:\n%s", slave);
        // Removes postmaster.pid together with the plain files in the WAL folder, its
        // archive_status subfolder and pg_log, but leaves every subdirectory in place.
        final File dbmsPath = getExistingDbmsPath(slave);
        final String fullSlavePath = dbmsPath.getAbsolutePath();
        final List<File> filesToClean = Lists.newArrayList();
        final File pid = new File(fullSlavePath, POSTMASTER_PID_FILE);
        if (pid.exists()) {
            filesToClean.add(pid);
        }

        // The version is needed to pick the WAL folder and is read before anything is deleted, so
        // an unreadable version leaves the directory untouched.
        final Optional<PgVersion> slavePgVersion = getRunningPgVersion(slave);
        if (!slavePgVersion.isPresent()) {
            throw new FilesystemException("Can not get slave PG version");
        }

        final String walFolder;
        // From PgVersion.PG_103 the WAL folder is pg_wal; older versions use pg_xlog.
        if (slavePgVersion.get().compareTo(PgVersion.PG_103) >= 0) {
            walFolder = PG_WAL;
        } else {
            walFolder = PG_XLOG;
        }

        final File pgxlog = new File(fullSlavePath, walFolder);
        filesToClean.addAll(Lists.newArrayList(pgxlog.listFiles(FILE_FILTER)));

        final File archiveStatus = new File(pgxlog.getAbsolutePath(), ARCHIVE_STATUS);
        if (archiveStatus.exists() && archiveStatus.isDirectory()) {
            filesToClean.addAll(Lists.newArrayList(archiveStatus.listFiles(FILE_FILTER)));
        }

        final File logFolder = new File(fullSlavePath, PG_LOG);
        if (logFolder.exists()) {
            filesToClean.addAll(Lists.newArrayList(logFolder.listFiles(FILE_FILTER)));
        }

        mEventRecorder.info("650a81be-6e1e-4dff-a4dc-a1eeb8021220",
            "Files to clean in slave instance: {1}",
            mEventRecorder.newArgument("files", filesToClean));

        // Files are deleted in collection order, and the first failure throws
        // IllegalStateException, leaving the remaining files in place.
        for (final File file : filesToClean) {
            checkState(file.delete(), "Failed to clean file '" + file + "'");
        }
    }

    /**
     * Returns the computed path even when the filesystem is not mounted or the directory does not
     * exist.
     */
    @Override
    public File getDbmsPath(final DbmsConfiguration dbms) throws FilesystemNotConfiguredException {
        return privateGetDbmsPath(dbms).getPath();
    }

    @Override
    public Optional<Boolean> hasBeenInitialized(
            final DbmsConfiguration dbms) throws DatabaseException {
        // Only the filesystem lookup failure is wrapped; the mount and existence checks are
        // handled inside.
        try {
            return tryHasBeenInitialized(dbms);
        } catch (FilesystemNotConfiguredException exception) {
            throw newDatabaseException(
                    "Cannot find filesystem " + dbms.getBaseDbmsConfig().getFilesystemUuid() + " for DBMS",
                    dbms,
                    exception);
        }
    }

    /**
     * Absent means initialization cannot be judged because the filesystem is not mounted;
     * otherwise it is true only when postgresql.conf exists and "base" is an existing directory.
     */
    private Optional<Boolean> tryHasBeenInitialized(
            final DbmsConfiguration dbms) throws FilesystemNotConfiguredException {
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        if (!dbmsPathResult.isMounted()) {
            return Optional.<Boolean>absent();
        }
        final File dbmsPath = dbmsPathResult.getPath();
        final File config = new File(dbmsPath, CONF_FILENAME);
        final File dataFolder = new File(dbmsPath, DATA_FOLDER);
        return Optional.of(config.exists() && dataFolder.exists() && dataFolder.isDirectory());
    }

    @Override
    public Optional<DbmsConfiguration> retireDbms(
            final DbmsConfiguration dbms) throws DatabaseException {
        try {
            return tryRetireDbms(dbms);
        } catch (FilesystemNotConfiguredException exception) {
            throw newDatabaseException(
                    "Cannot find filesystem " + dbms.getBaseDbmsConfig().getFilesystemUuid() + " for DBMS",
                    dbms,
                    exception);
        }
    }

    /**
     * Renames the data directory and its log folder and marks the configuration Retired. Calling
     * it on a DBMS that is already Retired, Deleteable or Deleted returns the configuration
     * unchanged, so repeated calls do nothing.
     */
    private Optional<DbmsConfiguration> tryRetireDbms(
            final DbmsConfiguration dbms) throws FilesystemNotConfiguredException {
        final BaseDbmsConfiguration baseDbmsConfig = dbms.getBaseDbmsConfig();
        final UUID dbmsId = baseDbmsConfig.getDbmsUuid();
        final DbmsCreationStatus creationStatus = dbms.getDbmsCreationStatus();
        if (DbmsCreationStatus.Retired == creationStatus
                || DbmsCreationStatus.Deleteable == creationStatus
                || DbmsCreationStatus.Deleted == creationStatus) {
            mEventRecorder.warn("67bad117-6040-46b5-8fca-865c2dbadd6a",
                    "Database is in an ineligible creationStatus therefore doing nothing: DBMS: {1}, creationStatus: {2}.",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsCreationStatus, creationStatus));
            return Optional.of(dbms);
        }
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        // A path error, whether unmounted or missing, gives absent and no configuration change.
        if (dbmsPathResult.hasError()) {
            return Optional.<DbmsConfiguration>absent();
        }
        final File dataDirectory = dbmsPathResult.getPath();
        final File logDirectory = getLogDirectory(dataDirectory);

        // The data folder's new location is kept; the log folder is renamed as well, but its
        // result is not used.
        final File retiredDataDirectory = retireFolder(dataDirectory, dbmsId, Optional.<String>absent());
        retireFolder(logDirectory, dbmsId, Optional.<String>absent());

        // Only the last name component of the retired folder is stored as the directory, so it
        // stays relative to the filesystem's mount point.
        final DbmsConfiguration newDbms = DbmsConfiguration.newBuilder(dbms)
            .setDbmsCreationStatus(DbmsCreationStatus.Retired)
            .setBaseDbmsConfig(BaseDbmsConfiguration.newBuilder(baseDbmsConfig)
                .setDirectory(retiredDataDirectory.getName()))
            .build();
        return Optional.of(newDbms);
    }

    @Override
    public Optional<DbmsConfiguration> retireDataDirForDbms(
            final DbmsConfiguration dbms, final Optional<String> retiredFolderSuffix) throws DatabaseException {
        try {
            return tryRetireDataDir(dbms, retiredFolderSuffix);
        } catch (FilesystemNotConfiguredException exception) {
            throw newDatabaseException(
                "Cannot find filesystem " + dbms.getBaseDbmsConfig().getFilesystemUuid() + " for DBMS",
                dbms,
                exception);
        }
    }

    /**
     * Renames only the data directory, with an optional extra suffix. The replacement base
     * configuration comes from a new builder holding only the DBMS UUID and the absolute retired
     * path.
     */
    private Optional<DbmsConfiguration> tryRetireDataDir(
            final DbmsConfiguration dbms, final Optional<String> retiredFolderSuffix)
            throws FilesystemNotConfiguredException {
        final PathResult dbmsPathResult = privateGetDbmsPath(dbms);
        if (dbmsPathResult.hasError()) {
            return Optional.<DbmsConfiguration>absent();
        }
        final File dataDirectory = dbmsPathResult.getPath();

        final UUID retiredDbmsUuid = dbms.getBaseDbmsConfig().getDbmsUuid();
        final File retiredLocation = retireFolder(dataDirectory, retiredDbmsUuid, retiredFolderSuffix);

        final DbmsConfiguration newConfig = DbmsConfiguration.newBuilder(dbms)
            .setBaseDbmsConfig(BaseDbmsConfiguration
                .newBuilder()
                .setDbms(retiredDbmsUuid)
                .setDirectory(retiredLocation.getAbsolutePath()))
            .build();
        return Optional.of(newConfig);
    }

    /**
     * For dbmsId u and suffix "x" this returns "_retired_u_x"; without a suffix it returns
     * "_retired_u".
     */
    private static String getRetiredSuffix(
            final UUID dbmsId, final Optional<String> retiredFolderSuffix) {
        return RETIRED_SUFFIX + dbmsId + (retiredFolderSuffix.isPresent() ? "_" + retiredFolderSuffix.get() : "");
    }

    @Override
    public File getBasePostgresLogDirectory() {
        // The base log folder comes from the system properties, is resolved through the resource
        // bundle, and gets the "postgres" subfolder.
        return new File(mDefaultResources.getFolder(mSystemProperties.getBaseLogFolder()), POSTGRES_LOG_SUBFOLDER);
    }

    @Override
    public File getDbmsLogsPath(final DbmsConfiguration dbms) {
        // Uses the configured directory string as-is, whereas getLogDirectory uses the data
        // directory's last name component; the two agree when the directory is a single name.
        return new File(getBasePostgresLogDirectory(), dbms.getBaseDbmsConfig().getDirectory());
    }

    /**
     * Retires a directory by renaming it with a well known suffix. If the provided directory
     * is found to no longer exist, it is assumed that a previous retirement succeeded.
     */
    private File retireFolder(final File directory, final UUID dbmsId, final Optional<String> retiredFolderSuffix) {
        // The new name is the old absolute path with the retired suffix appended, so the folder
        // stays in the same parent directory.
        final String retiredSuffix = getRetiredSuffix(dbmsId, retiredFolderSuffix);
        final File newDirectory = new File(directory.getAbsolutePath() + retiredSuffix);

        // A missing directory is taken as already retired, and the target name is returned without
        // checking that it exists.
        if (!directory.exists()) {
            mEventRecorder.info("7f9fcfa6-dfc0-408a-b9c8-42c3d57817e9",
                "Requested retirement for DBMS '{1}' refers to data directory '{2}', which no longer exists " +
                    "probably because of a previous successful retirement. Returning retirement directory '{3}'.",
                mEventRecorder.newArgument(dbmsUuid, dbmsId),
                mEventRecorder.newArgument(dbmsDir, directory.getAbsolutePath()),
                mEventRecorder.newArgument(dbmsDir, newDirectory.getAbsolutePath()));
        } else if (!directory.renameTo(newDirectory)) {
            mEventRecorder.error("9dffecba-88fc-4399-9526-045852a9b977",
                "Failed to move existing directory '{1}' to '{2}' for for DBMS '{3}'. Will consider directory as retired.",
                mEventRecorder.newArgument(dbmsDir, directory.getAbsolutePath()),
                mEventRecorder.newArgument(dbmsDir, newDirectory.getAbsolutePath()),
                mEventRecorder.newArgument(dbmsUuid, dbmsId));
            return directory;
        } else {
            mEventRecorder.info("b2dc936c-abf1-4a51-b924-ea85cefe320f",
                "Retired directory '{1}' for DBMS '{2}' successfully. New directory is '{3}'.",
                mEventRecorder.newArgument(dbmsDir, directory.getAbsolutePath()),
                mEventRecorder.newArgument(dbmsUuid, dbmsId),
                mEventRecorder.newArgument(dbmsDir, newDirectory.getAbsolutePath()));
        }
        return newDirectory;
    }

    /**
     * An empty list gives an empty string.
     */
    private String joinLines(final List<String> lines) {
        return Joiner.on(LINE_SEP).join(lines);
    }

    /**
     * An empty list adds nothing; ["a","b"] becomes a newline, " Error:", a newline, then "a" and
     * "b" joined by the platform separator.
     */
    private String errorLines(final List<String> lines) {
        if (lines.isEmpty()) return "";
        return "\n Error:\n" + Joiner.on(LINE_SEP).join(lines);
    }

    /**
     * Values of 0 or less for port and pid, a null configuration and an empty or null path are
     * left unset, so -1 never appears in the message.
     */
    private EngineProperties newBaseEngineProperties(final DbmsConfiguration dbmsConfig,
            final int port, final int pid, final Status status, final String absolutePath) {
        final EngineProperties.Builder props = EngineProperties.newBuilder(1, 0)
                .setStatus(status);
        if (port > 0) {
            props.setRunningPort(port);
        }
        if (pid > 0) {
            props.setPid(pid);
        }
        if (dbmsConfig != null) {
            props.setDbms(dbmsConfig);
        }
        if (!Strings.isNullOrEmpty(absolutePath)) {
            props.setAbsolutePath(absolutePath);
        }
        return props.build();
    }

    private EngineProperties newSuccessProperties(final DbmsConfiguration dbmsConfig,
            final int port, final int pid, final Status status,
            final String absolutePath, final String msg) {
        // Success properties carry the message as the last message and have no error.
        return EngineProperties.newBuilder(newBaseEngineProperties(dbmsConfig, port, pid, status, absolutePath))
                .setLastMessage(msg)
                .build();
    }

    private EngineProperties newErrorProperties(
            final DbmsConfiguration dbmsConfig,
            final int port,
            final int pid,
            final Status status,
            final String absolutePath,
            final String msg,
            final List<String> errorOutput) {
        // The message and any error lines are combined into the error's base message, with no last
        // message set.
        final ServiceError.Builder error = ServiceError.newBuilder(1, 0)
                .setBaseError(BaseError.newBuilder()
                        .setMessage(msg + errorLines(errorOutput)));
        return EngineProperties.newBuilder(newBaseEngineProperties(dbmsConfig, port, pid, status, absolutePath))
                .setError(error)
                .build();
    }

    /**
     * Gets the 'bin/' directory for the postgres version of this dbms.
     *
     * @param config configuration of the dbms. Used to determine the appropriate version of
     *               Postgres to use.
     * @return the path for the 'bin/' directory for the desired postgres version.
     */
    private String bin(final DbmsConfiguration config) {
        // The configured version string picks the bin directory.
        return bin(PgVersion.of(config.getDataSource().getDbmsVersion()));
    }

    /**
     * Gets the 'bin/' directory for the given postgres version.
     *
     * @param dbmsVersion the desired version we want the dbms.
     * @return the path for the 'bin/' directory for the desired postgres version.
     */
    private String bin(final PgVersion dbmsVersion) {
        // Throws IllegalArgumentException when the bin directory for the version does not exist;
        // callers that catch only checked exceptions let it propagate.
        final PostgresqlProperties properties = mPgHelper.getProperties(dbmsVersion);
        final File bin = properties.getBinDirectory();
        checkArgument(bin.exists(), "Bin directory '%s' for Postgresql version '%s' does not exist",
                bin.getAbsolutePath(), properties.getVersion().getTextVersion());
        return bin.getAbsolutePath();
    }

    /**
     * Searches the console output for the first number enclosed in double quotes, such as
     * the port in: port: "5432"
     *
     * @param outputLines the line to search the string through.
     * @return the running port if found. -1 otherwise.
     */
    private int parsePort(final String outputLines) {
        // Searches the whole joined output, so the first quoted number on any line wins.
        final Matcher matcher = PG_PORT_PATTERN.matcher(outputLines);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        } else {
            return -1;
        }
    }

    /**
     * Searches the console output for the pid portion of a string formatted like: PID: 321
     *
     * @param outputLines the line to search the string through.
     * @return the process id of the running postgres instance if found. -1 otherwise.
     */
    private int parsePid(final String outputLines) {
        // "server is running (PID: 321)" gives 321, and no match gives -1.
        final Matcher matcher = PG_PID_PATTERN.matcher(outputLines);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        } else {
            return -1;
        }
    }

    /**
     * Infer the state of the dbms instance by reading the output lines.
     *
     * @param outputLines the line to search the string through.
     * @return the resultant status derived from the output lines.
     */
    private EngineProperties.Status inferStatusResult(final String outputLines) {
        // The running markers are checked first, so output with both a running marker and "no
        // server running" is reported RUNNING; output with neither gives UNKNOWN.
        if (outputLines.contains(PG_SERVER_MIGHT_RUNNING) || outputLines.contains(PG_SERVER_RUNNING)) {
            return EngineProperties.Status.RUNNING;
        } else if (outputLines.contains(PG_SERVER_STOPPED)) {
            return EngineProperties.Status.STOPPED;
        } else {
            return EngineProperties.Status.UNKNOWN;
        }
    }

    /**
     * Adds additional required configuration lines to the configuration text files
     * 'postgresql.conf' and 'pg_hba.conf'.
     *
     * @param dbmsPath the data directory of the PG instance.
     */
    private void modifyPgConfigFiles(final File dbmsPath, final DbmsConfiguration dbms) throws IOException {
        // Text is appended, not merged, so running it twice would add duplicate lines; it is only
        // called right after a fresh directory is initialized.
        final String newLine = System.getProperty("line.separator");

        final File pgHba = new File(dbmsPath, "pg_hba.conf");
        // Adds trust entries for all databases from any IPv4 address and for replication from any
        // IPv4 or IPv6 address.
        final String connectionCfg = newLine +
            "host\tall\tall\t0.0.0.0/0\ttrust" + newLine +
            "host replication all 0.0.0.0/0 trust" + newLine +
            "host replication all ::/0 trust" + newLine;
        Files.append(connectionCfg, pgHba, Charsets.ISO_8859_1);

        final File postgresql = new File(dbmsPath, "postgresql.conf");
        // The WAL size line depends on the version, and checkpoint timeout, log prefix and
        // hostname logging are appended after it.
        final String checkpointCfg = newLine +
            "#------------------------------------------------------------------------------" + newLine +
            "# CONFIGURATION MODIFIED BY ATLAS" + newLine +
            "#------------------------------------------------------------------------------" + newLine +
            getWalSizeConfig(dbms) +
            "checkpoint_timeout = 45min" + newLine +
            "log_line_prefix = '<%t %d> '" + newLine +
            "log_hostname = on" + newLine;
        Files.append(checkpointCfg, postgresql, Charsets.ISO_8859_1);
    }

    /**
     * Before 9.5 this writes "checkpoint_segments = 168"; from 9.5 on it writes "max_wal_size =
     * 1GB" with a comment line giving the conversion formula.
     */
    private String getWalSizeConfig(final DbmsConfiguration dbms) {
        final String newLine = System.getProperty("line.separator");
        if (PgVersion.of(dbms.getDataSource().getDbmsVersion()).compareTo(PgVersion.PG_95) < 0) {
            return "checkpoint_segments = 168" + newLine;
        }
        return "# max_wal_size = (3 * checkpoint_segments) * 16MB - formula to replace the checkpoint_segments"
                + newLine + "max_wal_size = 1GB" + newLine;
    }

    /**
     * Appends the replication parameters of a master PG instance, including keeping 50 files in the
     * 'pg_xlog|pg_wal' directory.
     *
     * @param dbmsPath the data directory of the PG instance.
     * @param pgVersion the version of PG to install on the dbms.
     */
    private void setAsReplicationMaster(final File dbmsPath,  final PgVersion pgVersion) throws IOException {
        // Appended only for a master or standalone DBMS. It allows connections on all addresses,
        // up to 5 WAL senders and 50 kept WAL segments.
        final String newLine = System.getProperty("line.separator");
        final String walLevel = getWalLevel(pgVersion);
        final File postgresql = new File(dbmsPath, "postgresql.conf");
        final String replicationCfg = newLine +
                "#------------------------------------------------------------------------------" + newLine +
                "# REPLICATION PARAMETERS MODIFIED BY ATLAS" + newLine +
                "#------------------------------------------------------------------------------" + newLine +
                "listen_addresses = '*'" + newLine +
                "logging_collector = on" + newLine +
                "wal_level = " + walLevel + newLine +
                "max_wal_senders = 5" + newLine +
                "wal_keep_segments = 50" + newLine;
        Files.append(replicationCfg, postgresql, Charsets.ISO_8859_1);
    }

    /**
     * Versions from PG_95 on get "logical" and older ones "hot_standby", so 9.4 gives hot_standby
     * and 9.6 gives logical.
     */
    private static String getWalLevel(final PgVersion pgVersion) {
        return (PgVersion.PG_95.compareTo(pgVersion) <= 0 ) ? "logical" : "hot_standby";
    }

    /**
     * Throws IllegalStateException when no filesystem is set. The three outcomes are: not mounted
     * (error, isMounted false); mounted but directory missing (error, isMounted true); and usable
     * (no error).
     */
    private PathResult privateGetDbmsPath(final DbmsConfiguration dbms) throws FilesystemNotConfiguredException {
        checkState(dbms.getBaseDbmsConfig().hasFilesystem(),
                "Dbms %s does not have a filesystem set.", dbms.getBaseDbmsConfig().getDbmsUuid());
        final FilesystemAvailabilityMap.FilesystemAvailabilityInfo fsInfo =
                    mFilesystemAvailability.getLastKnownFilesystemInfo(dbms.getBaseDbmsConfig().getFilesystemUuid());
        final File filesystem = new File(fsInfo.getConfiguration().getBaseFilesystemConfig().getMountPoint());
        final File dbmsPath = new File(filesystem, dbms.getBaseDbmsConfig().getDirectory());
        // An empty mounted flag is treated as not mounted.
        if (!fsInfo.isMounted().orElse(Boolean.FALSE)) {
            return PathResult.create(dbmsPath, filesystemNotMountedError(dbms), false);
        } else if (!dbmsPath.exists()) {
            return PathResult.create(dbmsPath, pathDoesNotExistError(dbms, dbmsPath), true);
        } else {
            return PathResult.create(dbmsPath);
        }
    }

    /**
     * Converts the path result into exceptions for callers that edit files:
     * FilesystemNotMountedException for an unmounted filesystem and IOException for a missing
     * directory.
     */
    private File getExistingDbmsPath(final DbmsConfiguration dbms) throws IOException, FilesystemException {
        final PathResult pathResult = privateGetDbmsPath(dbms);
        if (!pathResult.isMounted()) {
            throw pathResult.newNotMountedException();
        } else if (!pathResult.getPath().exists()) {
            throw pathResult.newIOException();
        } else {
            return pathResult.getPath();
        }
    }

    /**
     * The DOES_NOT_EXIST error carries the absolute path, so callers can report it.
     */
    private EngineProperties pathDoesNotExistError(
            final DbmsConfiguration dbms,
            final File dbmsPath) {
        return newErrorProperties(dbms, -1, -1, Status.DOES_NOT_EXIST, dbmsPath.getAbsolutePath(),
            "Data directory '" + dbmsPath.getAbsolutePath() + "' does not exist", Collections.<String>emptyList());
    }

    /**
     * No path is set on this error, because the mount point may not be meaningful while unmounted.
     */
    private EngineProperties filesystemNotMountedError(final DbmsConfiguration dbms) {
        final String message = String.format("The filesystem %s referenced by DBMS %s is not mounted.",
            dbms.getBaseDbmsConfig().getFilesystemUuid(), dbms.getBaseDbmsConfig().getDbmsUuid());
        return newErrorProperties(dbms, -1, -1, Status.FILESYSTEM_NOT_MOUNTED, null,
                message, Collections.<String>emptyList());
    }

    /**
     * Copies the properties and sets the configuration, replacing any that was already attached.
     */
    private static EngineProperties addDbmsConfig(final EngineProperties propertiesWithoutDbms,
            final DbmsConfiguration dbms) {
        final EngineProperties.Builder propertiesWithConfig = EngineProperties.newBuilder(propertiesWithoutDbms);
        propertiesWithConfig.setDbms(dbms);
        return propertiesWithConfig.build();
    }

    @Override
    public Optional<ServicePortInformation> getFirstServicePortInformation(
            final DbmsRuntimeState runtimeState) {
        // Absent when the state has no base or no service entries; otherwise the first entry in
        // list order.
        if (!runtimeState.hasBase()) {
            return Optional.absent();
        }
        final List<ServicePortInformation> servicePorts = runtimeState.getBase().getServicePortInformationList();
        if (servicePorts.isEmpty()) {
            return Optional.absent();
        } else {
            return Optional.of(servicePorts.get(0));
        }
    }

    /**
     * Absent when there is no state, no service entry or a port of 0 or less, as for a state built
     * from properties that had no running port.
     */
    @Override
    public Optional<Integer> getFirstValidPort(final Optional<DbmsRuntimeState> runtimeState) {
        if (!runtimeState.isPresent()) {
            return Optional.absent();
        } else {
            final Optional<ServicePortInformation> servicePort = getFirstServicePortInformation(runtimeState.get());
            if (!servicePort.isPresent()) {
                return Optional.absent();
            } else {
                final int port = servicePort.get().getServicePort();
                if (port <= 0) {
                    return Optional.absent();
                } else {
                    return Optional.of(port);
                }
            }
        }
    }

    /**
     * The path is always non-null. An error is present exactly when the directory is unusable, and
     * isMounted tells an unmounted filesystem apart from a missing directory.
     */
    private static class PathResult {
        private File mPath;
        private EngineProperties mError;
        private boolean mIsMounted;

        private PathResult(
                final File path,
                final EngineProperties error,
                final boolean isMounted) {
            super();
            checkNotNull(path);
            mPath = path;
            mError = error;
            mIsMounted = isMounted;
        }

        private File getPath() {
            // checkNotNull only guards the invariant; the constructor already rejects a null path.
            return checkNotNull(mPath);
        }

        private EngineProperties getErrorProperties() {
            // Must only be called when hasError is true, or it throws NullPointerException.
            return checkNotNull(mError);
        }

        private boolean hasError() {
            return mError != null;
        }

        private boolean isMounted() {
            return mIsMounted;
        }

        private FilesystemNotMountedException newNotMountedException() {
            // Valid only for an unmounted result; otherwise it throws IllegalStateException
            // instead of creating the exception.
            checkState(!isMounted());
            final String msg = String.format("The filesystem for DBMS path %s is not mounted", mPath);
            return new FilesystemNotMountedException(msg);
        }

        private IOException newIOException() {
            // Checks the disk again, so it throws IllegalStateException if the directory exists by
            // now.
            checkState(!mPath.exists());
            final String msg = String.format("The DBMS path %s does not exist", mPath);
            return new IOException(msg);
        }

        /**
         * The usable case: no error and mounted.
         */
        public static PathResult create(final File path) {
            return new PathResult(path, null, true);
        }

        private static PathResult create(
                final File path,
                final EngineProperties error,
                final boolean isMounted) {
            return new PathResult(path, error, isMounted);
        }
    }

    /**
     * Values must be positive, and seconds is the only time unit supported by PG.
     *
     * @param newDelaySec value in seconds, must be greater than zero. If absent then the setting is removed.
     */
    private void setMaxStandbyStreamingDelaySec(
            final File dbmsPath,
            final Optional<Integer> newDelaySec) throws IOException  {
        // Absent removes the setting and a present value must be positive; anything else throws
        // IllegalStateException.
        checkState(!newDelaySec.isPresent() || (newDelaySec.get() > 0));

        final File postgresql = new File(dbmsPath, CONF_FILENAME);
        final List<String> lines = Files.readLines(postgresql, Charsets.ISO_8859_1);
        final Optional<StreamingDelayCfgInfo> currentDelayInfo = getStreamingDelayInfoFromConfigLines(lines);
        // Only the first matching line is examined or changed, and the file is rewritten only when
        // the line list changed.
        if (changeStreamingDelayLine(currentDelayInfo, newDelaySec, lines)) {
            writeFile(postgresql, lines);
        }
    }

    @Override
    public DbmsExporterOutcome handleDbmsMetrics(
            final DbmsConfiguration dbms,
            final Optional<DbmsRuntimeState> state,
            final Optional<NamedMonitoringPort> metricsProperties,
            final Optional<File> queriesYaml,
            final boolean forceReload) throws DatabaseException {
        // Each missing or disabled setting stops any running exporter and returns its outcome.
        // Only a complete configuration with an existing queries file and a DBMS running on a
        // valid port starts one.
        final UUID dbmsId = dbms.getBaseDbmsConfig().getDbmsUuid();
        if (!metricsProperties.isPresent()) {
            mEventRecorder.warn("6316db75-1253-42e2-bae7-7b9f27a4a075",
                    "No metrics properties available for DBMS {1}. Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterNotConfigured;
        }

        final Optional<TogglablePortConfiguration> allowedPorts =
                metricsProperties.get().getOptionalAllowedPorts();
        if (!allowedPorts.isPresent()) {
            mEventRecorder.warn("12d98b54-0006-48c7-a6b1-7c6a30407150",
                    "No dbms exporter ports configured for DBMS {1}. Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterNotConfigured;
        }

        if (allowedPorts.get().getIsDisabled()) {
            mEventRecorder.warn("3cac8062-4678-42f9-b0b8-6a77af7f441c",
                    "Dbms exporter for DBMS {1} is disabled. Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterDisabled;
        }

        // The exporter listens on the minimum port of the allowed range.
        final Optional<Integer> exporterPort = allowedPorts.get().getPorts().getOptionalMinPort();
        if (!exporterPort.isPresent()) {
            mEventRecorder.warn("fdd5cd07-ecd9-4651-9af9-2b854761c847",
                    "Dbms exporter port for DBMS {1} is unavailable. Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterNotConfigured;
        }

        if (!queriesYaml.isPresent()) {
            mEventRecorder.warn("313d8ee3-5aba-4191-b78b-58f6a366800a",
                    "Dbms exporter queries for DBMS {1} are unavailable. " +
                            "Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterQueriesUnavailable;
        }

        if (!queriesYaml.get().exists()) {
            mEventRecorder.warn("fb5bf09c-3ca6-41c8-9ae4-59893f459026",
                    "Dbms exporter queries {1} for DBMS {2} do not exist. " +
                            "Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(file, queriesYaml.get().getAbsolutePath()),
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            stopMetricsExporter(dbms);
            return DbmsExporterQueriesUnavailable;
        }

        // A DBMS without a positive port in its runtime state is treated as not running, and the
        // result of the stop attempt is returned.
        final Optional<Integer> firstPort = getFirstValidPort(state);
        if (!firstPort.isPresent()) {
            mEventRecorder.info("ed1da957-8368-4b50-93c8-20c53cbb3100",
                    "DBMS {1} is not running. Attempting to stop existing dbms exporters",
                    mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId));
            return stopMetricsExporter(dbms);
        }

        final String dbUser = dbms.getDataSource().getUser();
        final int dbPort = firstPort.get();
        final String dbName = dbms.getDataSource().getDatabaseName();

        mEventRecorder.info("20460c8d-67a6-45c2-bebf-f88b5044b0bb",
                "DBMS {1} is running on port {2}. Attempting to start its " +
                        "dbms exporter on port {3} with queries {4}",
                mEventRecorder.newArgument(InfrastructureDomain.dbms, dbmsId),
                mEventRecorder.newArgument(port, dbPort),
                mEventRecorder.newArgument(port, exporterPort.get()),
                mEventRecorder.newArgument(file, queriesYaml.get().getAbsolutePath())
        );

        // forceReload is passed through to the script as "true" or "false".
        return invokeMetricsExporter(
                dbms,
                dbUser,
                String.valueOf(dbPort),
                dbName,
                String.valueOf(exporterPort.get()),
                queriesYaml.get().getAbsolutePath(),
                forceReload);
    }

    /**
     * Stopping is the same script called with empty user, port, database, exporter port and
     * queries, and no reload.
     */
    private DbmsExporterOutcome stopMetricsExporter(
            final DbmsConfiguration dbms) throws DatabaseException {
        return invokeMetricsExporter(dbms, "", "", "", "", "", false);
    }

    private DbmsExporterOutcome invokeMetricsExporter(
            final DbmsConfiguration dbms,
            final String dbUser, final String dbPort,
            final String dbName, final String exporterPort,
            final String queriesYaml,
            final boolean forceReload) throws DatabaseException {
        final UUID dbmsId = dbms.getBaseDbmsConfig().getDbmsUuid();

        // The exporter runs as the owner of the data directory, so the directory path must be
        // resolvable even when stopping.
        final File dbmsPath;
        try {
            dbmsPath = getDbmsPath(dbms);
        } catch (FilesystemNotConfiguredException e) {
            throw new DatabaseException("Unable to extract DBMS path for DBMS '" + dbmsId + "'", e);
        }

        final String osUser;
        try {
            osUser = mScriptUtilities.getOwner(dbmsPath);
        } catch (IOException e) {
            throw new DatabaseException("Unable to retrieve OS user for DBMS '" + dbmsId + "'", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DatabaseException("Interrupted while retrieving OS user for DBMS '" + dbmsId + "'", e);
        }

        final String dataSource = "postgres://" + dbUser
                + "@:" + dbPort + "/" + "?sslmode=disable" + "&dbname=" + dbName + "&client_encoding=UTF8";

        final CommonScriptUtilities.DefaultScriptOutcome outcome;
        try {
            outcome = mScriptUtilities.impersonateAndConsume(
                    osUser,
                    new String[] {mScriptUtilities.libExec(CMD_METRICS_EXPORTER),
                            dataSource,
                            "postgres",
                            dbmsId.toString(),
                            exporterPort,
                            queriesYaml,
                            forceReload ? "true" : "false"});
        } catch (IOException e) {
            throw new DatabaseException("Failed to launch the metrics exporter for DBMS '" + dbmsId + "'", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DatabaseException("Interrupted while launching the metrics exporter for DBMS '" + dbmsId + "'", e);
        }

        logOutcome(CMD_METRICS_EXPORTER, outcome);

        // Exit code 0 means handled, 2 means the exporter is unavailable, and 1 or any other code
        // means failure.
        switch(outcome.getExitCode()) {
            case 0:
                return DbmsExporterHandled;
            case 1:
                return FailedToHandleDbmsExporter;
            case 2:
                return DbmsExporterUnavailable;
            default:
                return FailedToHandleDbmsExporter;
        }
    }

    /**
     * Records where the current delay line sits in the file and the number and unit it holds.
     */
    private static class StreamingDelayCfgInfo {
        int lineIndex;
        int value;
        String unit;
    }

    /**
     * Returns the first matching line only, with its zero-based index in the list; later matches
     * are ignored.
     */
    private Optional<StreamingDelayCfgInfo> getStreamingDelayInfoFromConfigLines(final List<String> lines) {
        int index = 0;
        for (final String line : lines) {
            final Matcher matcher = PG_STANDBY_PATTERN.matcher(line);
            if (matcher.matches()) {
                final StreamingDelayCfgInfo delayInfo = new StreamingDelayCfgInfo();
                delayInfo.lineIndex = index;
                delayInfo.value = Integer.valueOf(matcher.group("delay"));
                delayInfo.unit = matcher.group("unit");
                return Optional.of(delayInfo);
            }
            ++index;
        }
        return Optional.absent();
    }

    /**
     * Returns whether the file should be rewritten. An existing line already set to the same
     * number of seconds returns false, and otherwise the line is replaced, appended or removed.
     * When no value is wanted and no line exists, it still returns true.
     */
    private boolean changeStreamingDelayLine(
            final Optional<StreamingDelayCfgInfo> currentDelayInfo,
            final Optional<Integer> newDelaySec, final List<String> lines) {
        if (newDelaySec.isPresent()) {
            final String desiredLine =
                    "max_standby_streaming_delay = " + newDelaySec.get() + "s"
                    + " # set up by Atlas";
            if (currentDelayInfo.isPresent()) {
                // "30s" against a request of 30 needs no change, but "30min" or "1800s" against 30
                // is replaced.
                if ((currentDelayInfo.get().value == newDelaySec.get())
                        && "s".equals(currentDelayInfo.get().unit)) {
                    return false;
                }
                lines.set(currentDelayInfo.get().lineIndex, desiredLine);
            } else {
                lines.add(desiredLine);
            }
        } else if (currentDelayInfo.isPresent()) {
            lines.remove(currentDelayInfo.get().lineIndex);
        }
        return true;
    }

    /**
     * Every line is trimmed and ends with the platform separator, so leading indentation in
     * postgresql.conf is lost on each rewrite.
     */
    private void writeFile(final File file, final List<String> lines) throws IOException {
        final String newLine = System.getProperty("line.separator");
        try (final FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
            try (final Writer writer = new BufferedWriter(
                new OutputStreamWriter(fos, Charsets.ISO_8859_1))) {
                for (final String line : lines) {
                    writer.write(line.trim() + newLine);
                }
            }
        }
    }

    private void logOutcome(
            final String command,
            final CommonScriptUtilities.DefaultScriptOutcome outcome) {
        // Exit code 0 logs at info and anything else at error, with the full stdout and stderr in
        // both cases.
        if (outcome.getExitCode() == 0) {
            mEventRecorder.info("830efc76-9ce1-4170-ab86-9a9a51c5faab",
                    "{1} terminated with exit code {2}\nstdout:\n{3}\nstderr:\n{4}",
                    mEventRecorder.newArgument(InfrastructureDomain.command, command),
                    mEventRecorder.newArgument(exitCode, outcome.getExitCode()),
                    mEventRecorder.newArgument(stdOut, joinLines(outcome.getProcessOutput())),
                    mEventRecorder.newArgument(stdErr, joinLines(outcome.getProcessErrors()))
            );
        } else {
            mEventRecorder.error("1a56c158-88bc-436e-b962-9b41460666da",
                    "{1} terminated with exit code {2}\nstandard out:\n{3}\nstandard error:\n{4}",
                    mEventRecorder.newArgument(InfrastructureDomain.command, command),
                    mEventRecorder.newArgument(exitCode, outcome.getExitCode()),
                    mEventRecorder.newArgument(stdOut, joinLines(outcome.getProcessOutput())),
                    mEventRecorder.newArgument(stdErr, joinLines(outcome.getProcessErrors()))
            );
        }
    }

    @Override
    public DbmsExporterOutcome shutdownDbmsMetrics(final String osUser) throws DatabaseException {
        final CommonScriptUtilities.DefaultScriptOutcome outcome;
        try {
            // Runs as the given OS user and stops every exporter for the postgres driver; exit
            // code 0 is handled and any other code is failure.
            outcome = mScriptUtilities.impersonateAndConsume(
                    osUser,
                    new String[] {
                            mScriptUtilities.libExec(CMD_METRICS_EXPORTER_SHUTDOWN),
                            POSTGRES_DRIVER
                    });
        } catch (IOException e) {
            throw new DatabaseException("Failed to launch the metrics exporter shutdown", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new DatabaseException("Interrupted while launching the metrics exporter shutdown", e);
        }

        logOutcome(CMD_METRICS_EXPORTER_SHUTDOWN, outcome);

        switch(outcome.getExitCode()) {
            case 0:
                return DbmsExporterHandled;
            default:
                return FailedToHandleDbmsExporter;
        }
    }

    @Override
    public int cancelDbmsQueries(
            final DbmsConfiguration dbms,
            final String port,
            final UUID application)
        throws DatabaseException {
        try {
            return tryCancelDbmsQueries(dbms, port, application);
        } catch (IOException e) {
            throw newDatabaseException("Unable to cancel queries for the following DBMS:\n", dbms, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw newDatabaseException("Interrupted while cancelling queries for DBMS:\n", dbms, e);
        }
    }

    private int tryCancelDbmsQueries(
            final DbmsConfiguration dbms,
            final String port,
            final UUID application)
        throws IOException, InterruptedException {
        // Unlike the other scripts, this one is run through invoke rather than as the directory
        // owner, and only its exit code is used.
        final Process process = mScriptUtilities.invoke(Lists.newArrayList(
                mScriptUtilities.libExec(CMD_PG_CANCEL),
                dbms.getDataSource().getDatabaseName(),
                port,
                dbms.getDataSource().getUser(),
                bin(dbms),
                application.toString()
        ));
        // Blocks until the script ends, then returns its exit code unchanged for the caller to
        // interpret.
        final int exitCode = process.waitFor();
        mEventRecorder.info("88e94da7-d5a9-4bca-8036-07a8bd9d5d35",
                "{1} terminated with exit code {2}",
                mEventRecorder.newArgument(command, CMD_PG_CANCEL),
                mEventRecorder.newArgument(InfrastructureDomain.exitCode, exitCode)
        );
        return exitCode;
    }

    @Override
    public int cleanOldPostgresLogs(final DbmsConfiguration dbms) throws DatabaseException {
        try {
            return tryCleanOldPostgresLogs(dbms);
        } catch (final IOException e) {
            throw newDatabaseException("Unable to clean old postgres logs for the following DBMS:\n", dbms, e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw newDatabaseException("Interrupted while cleaning old postgres logs for DBMS:\n", dbms, e);
        }
    }

    private int tryCleanOldPostgresLogs(final DbmsConfiguration dbms)
            throws IOException, InterruptedException {
        // The logs folder path is derived from the configured directory string, and its owner runs
        // the script.
        final String dbLogPath = getDbmsLogsPath(dbms).getAbsolutePath();
        final String osUser = mScriptUtilities.getOwner(getDbmsLogsPath(dbms));

        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(
                        osUser,
                        new String[] {
                                mScriptUtilities.libExec(CMD_POSTGRES_CLEAN_LOGS),
                                dbLogPath,
                                Integer.toString(POSTGRES_LOG_EXPIRY_DAYS)
                        });

        final int exitCode = outcome.getExitCode();
        final List<String> normalOutput = outcome.getProcessOutput();
        final List<String> errorsOutput = outcome.getProcessErrors();

        // A non-zero exit is only logged as a warning; the exit code is returned to the caller.
        if (exitCode != 0) {
            mEventRecorder.warn("40b0ebaa-9ec7-4763-9958-5b8ae797a6ee",
                    "Failed to clean Postgres Logs for DBMS {1} "
                            + "in logging directory: {2}. === StdOut: {3} === StdErr: {4} ===",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(dbmsDir, dbLogPath),
                    mEventRecorder.newArgument(InfrastructureDomain.stdOut, joinLines(normalOutput)),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, joinLines(errorsOutput)));
        }
        return exitCode;
    }

    @Override
    public File runPgDumpall(
            final DbmsConfiguration dbms,
            final File workDir,
            final int dbmsPort) throws DatabaseException {
        try {
            return tryRunPgDumpall(dbms, workDir, dbmsPort);
        } catch (final IOException | FilesystemNotConfiguredException e) {
            throw newDatabaseException("Unable to run pg_dumpall for the following DBMS:\n", dbms, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw newDatabaseException("Interrupted while running pg_dumpall for DBMS:\n", dbms, e);
        }
    }

    private File tryRunPgDumpall(
            final DbmsConfiguration dbms,
            final File workDir,
            final int dbmsPort)
            throws IOException, InterruptedException, FilesystemNotConfiguredException, FatalDbmsUpgradeException {
        // The dump file is created empty in workDir with a "dump" prefix and a ".sql" suffix
        // before the script writes into it, so its path can be passed as an argument.
        final String osUser = mScriptUtilities.getOwner(getDbmsPath(dbms));
        final File dumpFile = File.createTempFile("dump", ".sql", workDir);
        final String[] commandAndParms = {
                mScriptUtilities.libExec(CMD_PG_DUMPALL),
                String.valueOf(dbmsPort),
                dbms.getDataSource().getUser(),
                dumpFile.getAbsolutePath()
        };

        mEventRecorder.info("d32e52c3-bd33-4cd2-b62c-c13d55224b61",
                "Launching {1} as user {2} with parameters: {3}",
                mEventRecorder.newArgument(command, CMD_PG_DUMPALL),
                mEventRecorder.newArgument(user, osUser),
                mEventRecorder.newArgument(command, Joiner.on(" ").join(commandAndParms))
        );

        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(osUser, commandAndParms);
        final int exitCode = outcome.getExitCode();
        // A non-zero exit throws after logging stderr; on success the caller gets the dump file.
        if (exitCode != 0) {
            mEventRecorder.error("1079ab99-9c5a-4d64-83a1-f892d5690b20",
                    "Failed to run pg_dumpall for DBMS {1}. === StdErr: {2} ===",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, joinLines(outcome.getProcessErrors())));
            throw new FatalDbmsUpgradeException("Running pg_dumpall returned a non zero return code: %d", exitCode);
        } else {
            return dumpFile;
        }
    }

    @Override
    public void runPgRestore(
            final DbmsConfiguration dbms,
            final File dumpFile,
            final int dbmsPort) throws DatabaseException {
        try {
            tryRunPgRestore(dbms, dumpFile, dbmsPort);
        } catch (final IOException | FilesystemNotConfiguredException e) {
            throw newDatabaseException("Unable to run restore for the following DBMS:\n", dbms, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw newDatabaseException("Interrupted while running pg_dumpall for DBMS:\n", dbms, e);
        }
    }

    private void tryRunPgRestore(
            final DbmsConfiguration dbms,
            final File dumpFile,
            final int dbmsPort)
            throws FilesystemNotConfiguredException, IOException, InterruptedException, FatalDbmsUpgradeException {
        // Restores the dump into the engine on the given port, running as the data directory owner
        // and connecting as the configured database user.
        final String osUser = mScriptUtilities.getOwner(getDbmsPath(dbms));
        final String[] commandAndParms = {
                mScriptUtilities.libExec(CMD_PG_RESTORE),
                String.valueOf(dbmsPort),
                dbms.getDataSource().getUser(),
                dumpFile.getAbsolutePath()
        };

        mEventRecorder.info("e56663b4-a913-47a4-9c41-af75f3e84e29",
                "Launching {1} as user {2} with parameters: {3}",
                mEventRecorder.newArgument(command, CMD_PG_RESTORE),
                mEventRecorder.newArgument(user, osUser),
                mEventRecorder.newArgument(command, Joiner.on(" ").join(commandAndParms))
        );

        final CommonScriptUtilities.DefaultScriptOutcome outcome =
                mScriptUtilities.impersonateAndConsume(osUser, commandAndParms);
        final int exitCode = outcome.getExitCode();
        // A non-zero exit throws after logging stderr; a zero exit returns nothing.
        if (exitCode != 0) {
            mEventRecorder.error("7798c467-9fa8-4c43-88ac-c8aff80841c2",
                    "Failed to run pg_dumpall for DBMS {1}. === StdErr: {2} ===",
                    mEventRecorder.newArgument(dbmsUuid, dbms.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.stdErr, joinLines(outcome.getProcessErrors())));
            throw new FatalDbmsUpgradeException("Running psql returned a non zero return code: %d", exitCode);
        }
    }
}
