/*
 * Upgrades the on-disk PostgreSQL cluster of one DBMS from an older supported version to a newer
 * one, and records success in a marker file inside the data directory. runPgUpgrade drives the
 * whole sequence. It validates the versions and creates a temporary working directory, then runs
 * pre-flight checks for binaries, free disk space and directory state. It then moves the existing
 * data directory to a versioned sibling and initializes a fresh cluster at the original path.
 * Upgrades whose target is PG_103 go through a dump of the old cluster and a restore into the new
 * one; all other upgrades use pg_upgrade and verify the shell scripts it leaves behind. A
 * PostgresUpgradeProperties object carries the resolved paths through every step, and
 * isAlreadyUpgraded reads the marker.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.common.utilities.lib.PostgresqlSystemHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.db.lib.DbStructures.BaseDbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.EngineProperties;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ConfigurationBootstrap;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.filesystem.lib.FilesystemNotConfiguredException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All fields are final, and each runPgUpgrade call builds its own properties object and working
 * directory, so the injected collaborators are the only state shared between calls.
 */
public class PostgresUpgradeHelperImpl implements PostgresUpgradeHelper {

    /**
     * Name of the marker file written into the new data directory after an upgrade. Its single
     * line holds the target's text version, which isAlreadyUpgraded compares against the
     * configured version.
     */
    private static final String PG_UPGRADE_FILENAME = "PG_UPGRADE";

    /**
     * Bounds enforced by checkVersionIsValid: the source must be PG_92 or newer and the target
     * PG_103 or older, inclusive on both ends.
     */
    private static final PgVersion MINIMAL_VERSION_TO_UPGRADE_FROM = PgVersion.PG_92;
    private static final PgVersion MAXIMUM_VERSION_TO_UPGRADE_TO = PgVersion.PG_103;
    /**
     * The int product 1024*1024*1024 (1073741824) is cast to long before multiplying by 4.
     * Multiplying first in int arithmetic would wrap to 0 instead of giving 4294967296 bytes,
     * which toMB reports as 4096 MB.
     */
    private static final long MINIMAL_DISK_SPACE_REQUIRED_TO_UPGRADE = (long) (1024 * 1024 * 1024) * 4; // 4GB in bytes

    /**
     * Combined by createWorkDir with the DBMS UUID and the target product version string to name
     * the per-upgrade working directory.
     */
    private static final String TEMP_FOLDER_PREFIX = "pg_upgrade_";
    private static final String TEMP_FOLDER_SUFFIX = "_%s_to_%s";

    // PG binaries used with pg_upgrade command. Assumed to be relative paths.
    private static final String POSTMASTER_CMD = "postmaster";
    private static final String PG_CTL_CMD = "pg_ctl";
    private static final String PSQL_CMD = "psql";
    private static final String PG_UPGRADE_CMD = "pg_upgrade";
    private static final String VACUUMDB_CMD = "vacuumdb";
    private static final String PG_DUMPALL_CMD = "pg_dumpall";

    /**
     * Checked under the old bin directory by checkEnvironment on both upgrade paths.
     */
    private static final List<String> OLD_BINARIES_REQUIRED = Lists.newArrayList(POSTMASTER_CMD, PG_CTL_CMD);
    /**
     * Checked under the target bin directory on the pg_upgrade path; unlike the PG10 list it
     * includes pg_upgrade itself.
     */
    private static final List<String> NEW_BINARIES_REQUIRED = Lists.newArrayList(POSTMASTER_CMD, PG_CTL_CMD, PSQL_CMD,
            PG_UPGRADE_CMD, VACUUMDB_CMD);

    /**
     * Used instead of NEW_BINARIES_REQUIRED when isPg10Upgrade holds. pg_dumpall replaces
     * pg_upgrade and is looked up in the target bin directory, not the old one.
     */
    private static final List<String> NEW_BINARIES_REQUIRED_PG10 = Lists.newArrayList(POSTMASTER_CMD, PG_CTL_CMD,
            PSQL_CMD, VACUUMDB_CMD,PG_DUMPALL_CMD);

    /**
     * String.matches needs the whole name to match, so analyze_new_cluster.sh passes but
     * run.sh.bak does not; used to list post-upgrade scripts in the working directory.
     */
    private static final FilenameFilter FILTER_SHELL_SCRIPTS = new FilenameFilter() {
        private static final String SHELL_SCRIPT_PATTERN = ".*\\.sh";

        @Override
        public boolean accept(File directory, String fileName) {
            return fileName.matches(SHELL_SCRIPT_PATTERN);
        }
    };

    private final EventRecorder mEventRecorder;
    private final DatabaseScriptUtilities mDatabaseScriptUtils;
    private final CommonScriptUtilities mScriptUtils;
    private final ConfigurationBootstrap mBootstrap;
    private final PostgresqlSystemHelper mPgSystemHelper;

    /**
     * Resolved paths and versions for one upgrade, built once in runPgUpgrade and passed to every
     * step. It is a non-static inner class because its constructor reads the outer
     * mPgSystemHelper, so it can only be created from an instance. The target data dir is the
     * configured dbms path; the old data dir is the sibling the original data is moved to.
     */
    private final class PostgresUpgradeProperties {
        private final String mOldBinDir;
        private final String mTargetBinDir;
        private final String mOldDataDir;
        private final String mTargetDataDir;
        private final PgVersion mCurrentVersion;
        private final PgVersion mTargetVersion;
        private final DbmsConfiguration mDbmsConfig;

        PostgresUpgradeProperties(PgVersion oldVersion, PgVersion targetVersion, DbmsConfiguration dbmsConfig,
                File targetDataDir) {
            mCurrentVersion = checkNotNull(oldVersion);
            mTargetVersion = checkNotNull(targetVersion);
            mDbmsConfig = checkNotNull(dbmsConfig);
            // For dump-and-restore upgrades the old version's own bin directory is used. Otherwise
            // the old binaries come from the upgrade bin directory that the target version's
            // properties provide for the old version.
            if (isPg10Upgrade(oldVersion, targetVersion)) {
                mOldBinDir = mPgSystemHelper.getProperties(oldVersion).getBinDirectory().getAbsolutePath();
            } else {
                mOldBinDir = mPgSystemHelper.getProperties(targetVersion).getUpgradeBinDirectory(oldVersion)
                        .getAbsolutePath();
            }

            mTargetBinDir = mPgSystemHelper.getProperties(targetVersion).getBinDirectory().getAbsolutePath();
            // Example: a target data dir of /srv/db/main gives an old data dir of /srv/db/main_
            // followed by the old version's product version string. The original data is moved
            // there before a fresh cluster is initialized at /srv/db/main.
            mOldDataDir = buildVersionedDataDir(targetDataDir, oldVersion);
            mTargetDataDir = targetDataDir.getAbsolutePath();
        }

        private String getOldBinDir() {
            return mOldBinDir;
        }

        public String getTargetBinDir() {
            return mTargetBinDir;
        }

        public String getOldDataDir() {
            return mOldDataDir;
        }

        public String getTargetDataDir() {
            return mTargetDataDir;
        }

        public DbmsConfiguration getDbmsConfig() {
            return mDbmsConfig;
        }

        public PgVersion getCurrentVersion() {
            return mCurrentVersion;
        }

        public PgVersion getTargetVersion() {
            return mTargetVersion;
        }

        /**
         * Builds a sibling path in the same parent directory. If currentDataDir has no parent,
         * getParent returns null and java.io.File resolves the name on its own, relative to the
         * process working directory.
         */
        private String buildVersionedDataDir(File currentDataDir, PgVersion pgVersion) {
            return new File(currentDataDir.getParent(), currentDataDir.getName() + "_" + pgVersion
                    .getProductVersionString()).getAbsolutePath();
        }
    }

    /**
     * Only the event recorder is taken from a factory; the other collaborators are null-checked
     * and kept for the helper's lifetime.
     */
    @Inject
    PostgresUpgradeHelperImpl(EventRecorderFactory eventRecorderFactory,
            DatabaseScriptUtilities databaseScriptUtils,
            CommonScriptUtilities scriptUtils,
            @ThisApplication ConfigurationBootstrap bootstrap,
            PostgresqlSystemHelper pgSystemHelper) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mDatabaseScriptUtils = checkNotNull(databaseScriptUtils);
        mScriptUtils = checkNotNull(scriptUtils);
        mBootstrap = checkNotNull(bootstrap);
        mPgSystemHelper = checkNotNull(pgSystemHelper);
    }

    /**
     * Upgrades the cluster at the configured dbms path to the version named in the configuration's
     * data source, starting from the caller-supplied version currently on disk. Every check runs
     * before the data directory is moved, so a failed check leaves the data in place and is
     * reported as retriable. From initialization onwards, failures caught by each step are
     * rethrown as FatalDbmsUpgradeException, because the original data is then already under the
     * old data dir.
     */
    @Override
    public void runPgUpgrade(final PgVersion currentVersion, DbmsConfiguration dbmsConfig)
            throws RetriableDbmsUpgradeException, FatalDbmsUpgradeException {
        checkNotNull(currentVersion);
        checkNotNull(dbmsConfig);

        //Checking current version and version to upgrade to are valid
        PgVersion targetVersion = PgVersion.of(dbmsConfig.getDataSource().getDbmsVersion());
        // Invalid version pairs fail with IllegalArgumentException from checkArgument, not with
        // either upgrade exception.
        checkVersionIsValid(currentVersion, targetVersion);
        File dbmsPath;
        try {
            // A missing filesystem configuration is fatal, since no data directory can be
            // resolved.
            dbmsPath = mDatabaseScriptUtils.getDbmsPath(dbmsConfig);
        } catch (FilesystemNotConfiguredException exception) {
            throw new FatalDbmsUpgradeException(exception);
        }

        PostgresUpgradeProperties upgradeProperties = new PostgresUpgradeProperties(currentVersion, targetVersion,
                dbmsConfig, dbmsPath);

        UUID dbmsId = dbmsConfig.getBaseDbmsConfig().getDbmsUuid();
        mEventRecorder.info("f7fc9ffe-bc99-4a07-ac36-102fe7abdf39",
                "Attempting to upgrade DBMS {1} from postgres version {2} to {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, currentVersion),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, targetVersion));

        // The working directory is created before the pre-flight checks, so it exists even when a
        // check fails. It later holds the scripts pg_upgrade generates or the dump file.
        File workingDir = createWorkDir(dbmsId, targetVersion);

        // The four checks below change nothing on disk, so if any of them fails the original data
        // directory is untouched.
        checkEnvironment(upgradeProperties);

        checkDiskSpace(upgradeProperties);

        checkTargetDataDir(upgradeProperties);

        checkOldDataDir(upgradeProperties);

        // Order matters: the original directory must be moved away before initialization, because
        // the new cluster is created at the same path that getTargetDataDir returns.
        moveTargetDataDirToOldDataDir(upgradeProperties);

        initTargetDataDirWithTargetPostgres(upgradeProperties);

        EngineProperties runningMigratedPostgres;
        // Given checkVersionIsValid, this holds exactly when the target is PG_103. For example,
        // PG_92 to PG_103 takes the dump-and-restore branch, while PG_92 to any earlier valid
        // target uses pg_upgrade.
        if (isPg10Upgrade(currentVersion, targetVersion)) {
            // The old server runs from a copy of the configuration that points at the moved data
            // and the old version. The dump is taken before that server is stopped, and it is
            // restored only after the target server is started with the original configuration.
            DbmsConfiguration oldDbmsConfig = buildOldDbConfig(upgradeProperties, dbmsConfig);
            EngineProperties oldPostgresEngine = startOldPostgres(upgradeProperties, oldDbmsConfig);
            File dumpFile = dumpOldPostgres(upgradeProperties, dbmsConfig, workingDir, oldPostgresEngine);
            stopOldPostgres(upgradeProperties, oldDbmsConfig);
            runningMigratedPostgres = startTargetPostgres(upgradeProperties);
            restoreToTargetPostgres(dumpFile, upgradeProperties, dbmsConfig, runningMigratedPostgres);
            // The marker is written only after the restore call returns, so isAlreadyUpgraded
            // still reports false if any earlier step threw.
            createUpgradeSuccessFile(upgradeProperties);
        } else {
            // In this branch the marker is written right after pg_upgrade, before the generated
            // scripts are validated and before the new server is started.
            executePgUpgrade(upgradeProperties, workingDir);
            createUpgradeSuccessFile(upgradeProperties);
            validatePostUpgradeScripts(workingDir);
            runningMigratedPostgres = startTargetPostgres(upgradeProperties);
        }

        // Both branches end with an analyze on the running target server, using the port returned
        // when it was started.
        executeVacuumAnalyzeAllDbs(upgradeProperties, runningMigratedPostgres);
    }

    /**
     * Derives the old server's configuration from the target one. The data source gets the current
     * version's text, major and minor versions. The base config's directory is set to the old data
     * dir's last path segment, e.g. main_ plus the version string for /srv/db/main. Everything not
     * overridden is carried over through the builders.
     */
    private DbmsConfiguration buildOldDbConfig(PostgresUpgradeProperties upgradeProperties,
            DbmsConfiguration dbmsConfig) {
        DataSourceProperties currentDataSourceProperties = DataSourceProperties
                .newBuilder(upgradeProperties.getDbmsConfig().getDataSource())
                .setDbmsVersion(upgradeProperties.getCurrentVersion().getTextVersion())
                .setMajorVersion(upgradeProperties.getCurrentVersion().getMajorVersion())
                .setMinorVersion(upgradeProperties.getCurrentVersion().getMinorVersion())
                .build();
        BaseDbmsConfiguration currentBaseDbmsConfiguration = BaseDbmsConfiguration
                .newBuilder(upgradeProperties.getDbmsConfig().getBaseDbmsConfig())
                .setDirectory(new File(upgradeProperties.getOldDataDir()).getName())
                .build();
        DbmsConfiguration currentDbmsConfig = DbmsConfiguration.newBuilder(dbmsConfig)
                .setBaseDbmsConfig(currentBaseDbmsConfiguration)
                .setDataSource(currentDataSourceProperties)
                .build();
        return currentDbmsConfig;
    }

    /**
     * Writes the target text version with CREATE and TRUNCATE_EXISTING, so a leftover marker is
     * overwritten rather than appended to. No newline is written, so readAllLines sees exactly one
     * line. An IOException is only logged: the upgrade continues, but isAlreadyUpgraded then finds
     * no marker, or an old one, instead of this version.
     */
    private void createUpgradeSuccessFile(PostgresUpgradeProperties upgradeProperties) {
        Path filePath = Paths.get(upgradeProperties.getTargetDataDir(), PG_UPGRADE_FILENAME);
        try {
            Files.write(filePath, upgradeProperties.getTargetVersion().getTextVersion().getBytes(),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            mEventRecorder.warn("4972bf87-d1d3-449d-9b37-ad4d35eda5af", e,
                    "Failed to record status of pg upgrade in PG_UPGRADE file with path {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.file, filePath));
        }
    }

    /**
     * Returns true only when the marker exists and holds exactly one line equal to the configured
     * target's text version. A marker for another version, extra lines, or any read or filesystem
     * error yields false, and errors are also logged.
     */
    @Override
    public boolean isAlreadyUpgraded(DbmsConfiguration dbmsConfig) {
        try {
            Path filePath = Paths.get(mDatabaseScriptUtils.getDbmsPath(dbmsConfig).getAbsolutePath(),
                    PG_UPGRADE_FILENAME);
            if (!filePath.toFile().exists()) {
                return false;
            }
            PgVersion targetPgVersion = PgVersion.of(dbmsConfig.getDataSource().getDbmsVersion());
            List<String> fileContents = Files.readAllLines(filePath);
            return fileContents.size() == 1
                    && fileContents.get(0).equals(targetPgVersion.getTextVersion());
        } catch (FilesystemNotConfiguredException | IOException e) {
            mEventRecorder.error("bbddc42a-3bd5-46c3-ae5b-2b980be5d588", e,
                    "Failed to read contents of PG_UPGRADE file in database directory for dbms with id {1}. "
                            + "Assuming database is not upgraded.",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsConfig.getBaseDbmsConfig()
                            .getDbmsUuid()));
            return false;
        }
    }

    /**
     * Comparisons use PgVersion ordering. For example, PG_92 to PG_103 passes, while equal
     * versions fail the third check because the source must be strictly older.
     */
    private void checkVersionIsValid(PgVersion currentVersion, PgVersion targetVersion) {
        checkArgument(currentVersion.compareTo(MINIMAL_VERSION_TO_UPGRADE_FROM) >= 0,
                "Cannot upgrade from a postgres version older than " + MINIMAL_VERSION_TO_UPGRADE_FROM);
        checkArgument(targetVersion.compareTo(MAXIMUM_VERSION_TO_UPGRADE_TO) <= 0,
                "Cannot upgrade to a postgres version newer than " + MAXIMUM_VERSION_TO_UPGRADE_TO);
        checkArgument(currentVersion.compareTo(targetVersion) < 0,
                "Old postgres version must be older than the new version specified");
    }

    /**
     * Delegates to the script utilities against the migrated server's port, connecting as the data
     * source user; no result is inspected here.
     */
    private void executeVacuumAnalyzeAllDbs(PostgresUpgradeProperties upgradeProperties,
                                            EngineProperties runningMigratedPostgres)
            throws FatalDbmsUpgradeException {
        mEventRecorder.info("a044d83c-9ff3-4c98-9b23-c4bc08138a32", "Running vacuumdb analyze on all databases");
        mDatabaseScriptUtils.vacuumAnalyzeAllDbs(upgradeProperties.getDbmsConfig(),
                runningMigratedPostgres.getRunningPort(), upgradeProperties.getDbmsConfig().getDataSource().getUser());
    }

    /**
     * Starts the server with the unmodified configuration, that is, the target version on the
     * original data dir path. A DatabaseException becomes fatal, as the old data has already been
     * moved aside by then.
     */
    private EngineProperties startTargetPostgres(PostgresUpgradeProperties upgradeProperties) throws
            FatalDbmsUpgradeException {
        UUID dbmsId = upgradeProperties.getDbmsConfig().getBaseDbmsConfig().getDbmsUuid();
        mEventRecorder.info("c7219f92-1aab-4fb7-8a68-7d1cf7e15422",
                "Starting upgraded postgres (version {1}) for DBMS {2} in data dir {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, upgradeProperties
                        .getTargetVersion().getTextVersion()),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getTargetDataDir()));

        try {
            return mDatabaseScriptUtils.startPostgres(upgradeProperties.getDbmsConfig());
        } catch (DatabaseException e) {
            throw new FatalDbmsUpgradeException("Failed to start target postgres after a successful upgrade", e);
        }
    }

    /**
     * Compares the .sh files in the working directory with exactly two expected names, in both
     * directions. Example: finding only analyze_new_cluster.sh puts delete_old_cluster.sh in
     * expectedButNotFound, and an extra extra.sh would land in notExpectedButFound; either case is
     * logged and then thrown as fatal. Files with other extensions are ignored by the filter.
     */
    private void validatePostUpgradeScripts(File workingDir) throws FatalDbmsUpgradeException {
        Set<String> expectedPostUpgradeScripts = ImmutableSet.of(
                "analyze_new_cluster.sh",
                "delete_old_cluster.sh");

        mEventRecorder.info("0d44c25f-19b2-4e0b-bf19-c0b573a6909e",
                "Validating the post-upgrade scripts generated by pg_upgrade in {1}. "
                        + "Expected: " + expectedPostUpgradeScripts.toString(),
                mEventRecorder.newArgument(InfrastructureDomain.file, workingDir.getAbsolutePath()));

        // The listing is not recursive, so scripts in subdirectories of the working directory are
        // not seen.
        Set<String> actualPostUpgradeScripts = ImmutableSet.copyOf(workingDir.list(FILTER_SHELL_SCRIPTS));

        Set<String> expectedButNotFound = Sets.difference(expectedPostUpgradeScripts, actualPostUpgradeScripts);
        Set<String> notExpectedButFound = Sets.difference(actualPostUpgradeScripts, expectedPostUpgradeScripts);

        if (!expectedButNotFound.isEmpty()) {
            mEventRecorder.error("5f6c0c47-544f-45a9-b94c-3359a4852e07",
                    "One or more expected post-upgrade shell script(s) is missing. This is considered "
                            + "fatal since we are expecting at least the following scripts: "
                            + expectedPostUpgradeScripts.toString() + ". Please inspect the output from "
                            + "pg_upgrade for further clues on what to do.\n"
                            + "Expected: " + expectedPostUpgradeScripts + "\n"
                            + "Found: " + actualPostUpgradeScripts.toString());
        }

        if (!notExpectedButFound.isEmpty()) {
            mEventRecorder.error("c029d772-f24b-4ce2-812a-14f0a463805d",
                    "Found one or more unexpected post-upgrade shell script(s). This is considered fatal "
                            + "since we are not expecting to have more post-upgrade scripts, and we cannot "
                            + "be sure if those additional scripts should be executed or not. Please inspect "
                            + "the output from pg_upgrade for further clues on what do do.\n"
                            + "Expected: " + expectedPostUpgradeScripts + "\n"
                            + "Found: " + actualPostUpgradeScripts.toString());
        }

        // Both mismatch kinds are logged before a single exception is raised, so the log shows
        // every discrepancy, not just the first.
        if (!expectedButNotFound.isEmpty() || !notExpectedButFound.isEmpty()) {
            throw new FatalDbmsUpgradeException("Expected post-upgrade shell script(s) does not match actual. "
                    + "Expected: %s Actual: %s", expectedPostUpgradeScripts.toString(),
                    actualPostUpgradeScripts.toString());
        }
    }

    /**
     * Hands all resolved bin and data paths, the data source user and the working directory to the
     * script utilities. The completion event is logged only if that call returns without throwing.
     */
    private void executePgUpgrade(PostgresUpgradeProperties upgradeProperties, File workingDir)
            throws FatalDbmsUpgradeException {
        mEventRecorder.info("6435610c-4678-4132-b06e-332e1a6da9d9", "Executing pg_upgrade on target data dir {1}",
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getTargetDataDir()));

        mDatabaseScriptUtils.runPgUpgrade(upgradeProperties.getDbmsConfig(), upgradeProperties.getOldBinDir(),
                upgradeProperties.getTargetBinDir(), upgradeProperties.getOldDataDir(),
                upgradeProperties.getTargetDataDir(), upgradeProperties.getDbmsConfig().getDataSource().getUser(),
                workingDir);

        mEventRecorder.info("7451c396-518f-4090-b7ed-5fb17cb77d5e",
                "Completed pg_upgrade successfully on target data dir {1}",
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getTargetDataDir()));
    }

    /**
     * Creates a fresh cluster at the configured path as the DBMS user from the bootstrap user
     * info. Failure is detected in two ways, a thrown DatabaseException or a returned
     * EngineProperties whose hasError is set, and both become fatal.
     */
    private void initTargetDataDirWithTargetPostgres(PostgresUpgradeProperties upgradeProperties)
            throws FatalDbmsUpgradeException {
        mEventRecorder.info("e7fcf349-bf3f-45e6-bd80-98a8281137e1",
                "Initializing a new target data dir with postgres {1}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                        upgradeProperties.getTargetVersion().getTextVersion()));

        EngineProperties result;
        try {
             result = mDatabaseScriptUtils.initPostgres(mBootstrap.getUserInfo().getDbmsUserName(),
                    upgradeProperties.getDbmsConfig());
        } catch (DatabaseException e) {
            mEventRecorder.error("49cd87bd-1ec3-4636-9379-a911061c9f3a", e,
                    "Failed to initialize a new data dir with postgres {1}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                            upgradeProperties.getTargetVersion().getTextVersion()));
            throw new FatalDbmsUpgradeException(e);
        }

        if (result.hasError()) {
            mEventRecorder.error("6d1106a1-0dee-4c32-a1e5-79779bbef980",
                    "Failed to initialize postgres due to errors:\n" + result.getError().toString());
            throw new FatalDbmsUpgradeException("Failed to initialize postgres due to errors:\n"
                    + result.getError().toString());
        }
    }

    /**
     * Moves the original data to the old data dir; a failure here is reported as retriable.
     * checkOldDataDir rejects only an existing directory at that path, and with REPLACE_EXISTING
     * an existing regular file there would be replaced.
     */
    private void moveTargetDataDirToOldDataDir(PostgresUpgradeProperties upgradeProperties)
            throws RetriableDbmsUpgradeException {
        mEventRecorder.info("c7ddb1c0-af30-4de1-8373-ae1c2fb1343c",
                "Moving original data dir {1} to {2}",
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getTargetDataDir()),
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getOldDataDir()));

        try {
            Files.move(Paths.get(upgradeProperties.getTargetDataDir()), Paths.get(upgradeProperties.getOldDataDir()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            mEventRecorder.error("794cf468-c2ae-4dc3-a602-ca356050784e", e, "IOException on moveTargetDataDirToOldDataDir()");
            throw new RetriableDbmsUpgradeException(e);
        }
    }

    /**
     * Refuses to continue if the old data dir path already exists as a directory, such as one left
     * by an earlier run, so that copy is never replaced by the move.
     */
    private void checkOldDataDir(PostgresUpgradeProperties upgradeProperties) throws RetriableDbmsUpgradeException {
        if (Files.isDirectory(Paths.get(upgradeProperties.getOldDataDir()))) {
            throw new RetriableDbmsUpgradeException(String.format(
                    "Unexpected. The migration data directory [%s] seems to exist already.",
                    upgradeProperties.getOldDataDir()));
        }
    }

    /**
     * Asks the script utilities which version is running for this configuration. If it is the same
     * PgVersion as the target, the upgrade is refused as retriable; an absent result passes the
     * check.
     */
    private void checkTargetDataDir(PostgresUpgradeProperties upgradeProperties) throws RetriableDbmsUpgradeException {
        Optional<PgVersion> runningPgVersion = mDatabaseScriptUtils.getRunningPgVersion(
                upgradeProperties.getDbmsConfig());

        if (runningPgVersion.isPresent() && upgradeProperties.getTargetVersion() == runningPgVersion.get()) {
            throw new RetriableDbmsUpgradeException(String.format("Target data dir [%s] is already running the target "
                    + "version of postgres (%s)", upgradeProperties.getTargetDataDir(),
                    upgradeProperties.getTargetVersion().getTextVersion()));
        }
    }

    /**
     * Free space is measured on the partition that holds the target data dir. For dump-and-restore
     * upgrades the requirement grows with the current data size, while pg_upgrade needs only the
     * flat 4 GB minimum.
     */
    private void checkDiskSpace(PostgresUpgradeProperties upgradeProperties) throws RetriableDbmsUpgradeException {
        long freeSpace = new File(upgradeProperties.getTargetDataDir()).getUsableSpace();
        long neededSpace;

        if (isPg10Upgrade(upgradeProperties.mCurrentVersion, upgradeProperties.mTargetVersion)) {
            try {
                // Size of the data dir plus 15%, on top of the minimum required space.
                long usedSpace =  getDataDirTotalSize(upgradeProperties.getTargetDataDir());
                // Example: 10 GB of data gives 11.5 GB plus 4 GB, so 15.5 GB must be free; the
                // long cast truncates the fractional byte count toward zero.
                neededSpace = (long)(usedSpace * 1.15) + MINIMAL_DISK_SPACE_REQUIRED_TO_UPGRADE;
            } catch (Exception e) {
                throw new RetriableDbmsUpgradeException("Upgrade cannot be performed because an error occur while"
                        + " getting the size of the dataDir", e);
            }
        } else {
            neededSpace = MINIMAL_DISK_SPACE_REQUIRED_TO_UPGRADE;
        }
        mEventRecorder.info("25182f79-0d08-4063-bf0f-e34188e37375",
                "Checking required free disk space for postgres upgrade of database at {1}. Required: {2}, Actual: {3}",
                mEventRecorder.newArgument("Database", upgradeProperties.getTargetDataDir()),
                mEventRecorder.newArgument("FreeSpace", neededSpace),
                mEventRecorder.newArgument("FreeSpace", freeSpace));

        // The comparison is in bytes; the message reports both values truncated to whole MB.
        if (freeSpace < neededSpace) {
            throw new RetriableDbmsUpgradeException(String.format("Upgrade cannot be performed because there is not "
                            + "enough free disk space in the target data dir [%s]. "
                            + "Please free up some disk space. "
                            + "Actual free disk space: [%d] MB. Required: [%d] MB.",
                    upgradeProperties.getTargetDataDir(),
                    toMB(freeSpace),
                    toMB(neededSpace)));
        }
    }

    /**
     * Sums the sizes of the files visited under the data dir; directory entries themselves add
     * nothing. Links are not followed, so a symbolic link adds its own size, not its target's. The
     * AtomicLong is a mutable holder the anonymous visitor can update, because captured locals
     * must be effectively final.
     */
    private long getDataDirTotalSize(String dataDir) throws IOException {
        final AtomicLong size = new AtomicLong(0);

        Files.walkFileTree(Paths.get(dataDir), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                size.addAndGet(attrs.size());
                return FileVisitResult.CONTINUE;
            }
        });

        return size.get();
    }

    /**
     * Integer division truncates: 1572864 bytes gives 1 MB, and anything under 1048576 bytes gives
     * 0.
     */
    private Long toMB(long usableSpaceInBytes) {
        return usableSpaceInBytes / 1024 / 1024;
    }

    /**
     * Checks both bin directories and gathers every missing or non-executable binary before
     * failing, so one retriable exception lists all of them with absolute paths.
     */
    private void checkEnvironment(PostgresUpgradeProperties upgradeProperties) throws RetriableDbmsUpgradeException {
        List<Path> missingBinaries = Lists.newArrayList();
        mEventRecorder.info("64fc6177-cbc7-43e1-a446-fd37c9b86281",
                "Validating environment to ensure necessary binaries are available for upgrade.");
        missingBinaries.addAll(checkExecutables(upgradeProperties.getOldBinDir(), OLD_BINARIES_REQUIRED));

        List<String> newBinariesRequired;
        if (isPg10Upgrade(upgradeProperties.mCurrentVersion, upgradeProperties.mTargetVersion)) {
            newBinariesRequired = NEW_BINARIES_REQUIRED_PG10;
        } else {
            newBinariesRequired = NEW_BINARIES_REQUIRED;
        }
        missingBinaries.addAll(checkExecutables(upgradeProperties.getTargetBinDir(), newBinariesRequired));

        if (!missingBinaries.isEmpty()) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Failed to locate all binaries required to perform the postgres upgrade from ")
                    .append(upgradeProperties.getCurrentVersion().getTextVersion() + " to "
                            + upgradeProperties.getTargetVersion().getTextVersion())
                    .append(" due to the following binaries which are missing or not executable:\n");
            for (Path missingPath : missingBinaries) {
                errMsg.append(" - ").append(missingPath.toFile().getAbsolutePath()).append("\n");
            }
            throw new RetriableDbmsUpgradeException(errMsg.toString());
        }
    }

    /**
     * Files.isExecutable returns false both for a missing file and for one without execute
     * permission, so the two cases are reported alike. Each one is also logged individually.
     */
    private List<Path> checkExecutables(String basePath, List<String> executablesToCheck) {
        List<Path> missingExecutables = Lists.newArrayList();

        for (String executable : executablesToCheck) {
            Path executablePath = Paths.get(basePath, executable);

            if (!Files.isExecutable(executablePath)) {
                mEventRecorder.error("a9faaa44-61fb-42d3-afc9-5454aeb9c55d", "An executable required for postgres upgrade "
                        + "is missing: {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.command, executablePath));
                missingExecutables.add(executablePath);
            }
        }

        return missingExecutables;
    }


    /**
     * The suffix fills in the DBMS UUID and the target product version string, giving _ followed
     * by the UUID, _to_ and the version string. Where the directory is placed is up to
     * createTempDir.
     */
    private File createWorkDir(UUID dbmsId, PgVersion targetVersion) {
        File tempDir = mScriptUtils.createTempDir(TEMP_FOLDER_PREFIX,
                String.format(TEMP_FOLDER_SUFFIX, dbmsId, targetVersion.getProductVersionString()));
        mEventRecorder.info("be1acbf4-f06b-4be3-984e-98ee71f90999",
                "Created temporary working directory for postgres upgrade: {1}",
                mEventRecorder.newArgument("TempDir", tempDir.getAbsolutePath()));
        return tempDir;
    }

    /**
     * True only when moving from a version below PG_103 to exactly PG_103; this selects
     * dump-and-restore and the PG10 binary list. Example: PG_92 to PG_103 is true, while PG_103 to
     * PG_103 is false, and checkVersionIsValid already rejects that pair.
     */
    private boolean isPg10Upgrade(PgVersion oldVersion, PgVersion targetVersion) {
        return (oldVersion.compareTo(PgVersion.PG_103) < 0  && (targetVersion.compareTo(PgVersion.PG_103) == 0));
    }

    /**
     * Starts the old server with the configuration from buildOldDbConfig, not the one held in
     * upgradeProperties. The returned EngineProperties supplies the port the dump connects to.
     */
    private EngineProperties startOldPostgres(PostgresUpgradeProperties upgradeProperties,
            DbmsConfiguration dbmsConfig) throws FatalDbmsUpgradeException {

        UUID dbmsId = upgradeProperties.getDbmsConfig().getBaseDbmsConfig().getDbmsUuid();
        mEventRecorder.info("4bb2e713-4ba4-4234-9b63-bf9de291dbf1",
                "Starting old postgres (version {1}) for DBMS {2} in data dir {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                        upgradeProperties.getCurrentVersion().getTextVersion()),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getOldDataDir()));

        try {
            return mDatabaseScriptUtils.startPostgres(dbmsConfig);
        } catch (DatabaseException e) {
            throw new FatalDbmsUpgradeException("Failed to start old postgres", e);
        }
    }

    /**
     * Stops the server started by startOldPostgres, using the same old configuration; runPgUpgrade
     * ignores the returned value.
     */
    private EngineProperties stopOldPostgres(PostgresUpgradeProperties upgradeProperties,
            DbmsConfiguration dbmsConfig) throws FatalDbmsUpgradeException {

        UUID dbmsId = upgradeProperties.getDbmsConfig().getBaseDbmsConfig().getDbmsUuid();
        mEventRecorder.info("080caf1f-8aa9-4bbc-ba5d-add1a15c055b",
                "Stopping old postgres (version {1}) for DBMS {2} in data dir {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                        upgradeProperties.getCurrentVersion().getTextVersion()),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.file, upgradeProperties.getOldDataDir()));

        try {
            return mDatabaseScriptUtils.stopPostgres(dbmsConfig);
        } catch (DatabaseException e) {
            throw new FatalDbmsUpgradeException("Failed to stop old postgres", e);
        }
    }

    /**
     * Runs the dump against the old server's running port, passing the target configuration and
     * the working directory. The returned file is later handed to restoreToTargetPostgres.
     */
    private File dumpOldPostgres(PostgresUpgradeProperties upgradeProperties, DbmsConfiguration dbmsConfig,
            File workingDir, EngineProperties oldPostgresEngine) throws FatalDbmsUpgradeException {
        try {
            mEventRecorder.info("6d44c921-a1bd-4a42-9682-835950c4c4d4",
                    "Dumping old postgres (version {1}) running on port {2} from DBMS {3} in dir {4}",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                            upgradeProperties.getCurrentVersion().getTextVersion()),
                    mEventRecorder.newArgument(InfrastructureDomain.port, oldPostgresEngine.getRunningPort()),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid,
                            dbmsConfig.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.file, workingDir));

            return mDatabaseScriptUtils.runPgDumpall(dbmsConfig, workingDir, oldPostgresEngine.getRunningPort());
        } catch (DatabaseException e) {
            throw new FatalDbmsUpgradeException("Failed to dump old postgres", e);
        }
    }

    /**
     * Loads the dump file into the migrated server over its running port; any DatabaseException is
     * rethrown as fatal.
     */
    private void restoreToTargetPostgres(File dumpFile, PostgresUpgradeProperties upgradeProperties,
            DbmsConfiguration dbmsConfig, EngineProperties runningMigratedPostgres) throws FatalDbmsUpgradeException {
        try {
            mEventRecorder.info("ec77d2cb-c09e-4ccf-951c-af0178a32c55",
                    "Restore dump file ({1}) to target DBMS {2} (version {3}) on port {4}",
                    mEventRecorder.newArgument(InfrastructureDomain.file, dumpFile),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid,
                            dbmsConfig.getBaseDbmsConfig().getDbmsUuid()),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion,
                            upgradeProperties.getTargetVersion().getTextVersion()),
                    mEventRecorder.newArgument(InfrastructureDomain.port, runningMigratedPostgres.getRunningPort()));

            mDatabaseScriptUtils.runPgRestore(dbmsConfig, dumpFile, runningMigratedPostgres.getRunningPort());
        } catch (DatabaseException e) {
            throw new FatalDbmsUpgradeException("Failed to restore dump file to postgres", e);
        }
    }
}
