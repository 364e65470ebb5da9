/*
 * Upgrades the PostgreSQL data of one DBMS when needed: upgradeDbms reads the running version,
 * asks CoreDbmsHelper whether an upgrade is required, checks that the server is stopped, and hands
 * the work to PostgresUpgradeHelper with the target version taken from the configuration. A server
 * that is not stopped or whose status cannot be read raises RetriableDbmsUpgradeException; an
 * unknown running version raises FatalDbmsUpgradeException.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.PgVersion;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.EngineProperties;
import com.syrobex.core.db.lib.DbStructures.EngineProperties.Status;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.util.UUID;

public class DatabaseUpgradeHelperImpl implements DatabaseUpgradeHelper {

    private final EventRecorder mEventRecorder;
    private final DatabaseScriptUtilities mDatabaseScriptUtils;
    private final CoreDbmsHelper mDbmsHelper;
    private final PostgresUpgradeHelper mPostgresUpgradeHelper;

    @Inject
    public DatabaseUpgradeHelperImpl(EventRecorderFactory eventRecorderFactory, CoreDbmsHelper dbmsHelper,
                                     DatabaseScriptUtilities databaseScriptUtils, PostgresUpgradeHelper postgresUpgradeHelper) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mDbmsHelper = checkNotNull(dbmsHelper);
        mDatabaseScriptUtils = checkNotNull(databaseScriptUtils);
        mPostgresUpgradeHelper = checkNotNull(postgresUpgradeHelper);
    }

    @Override
    public void upgradeDbms(DbmsConfiguration config) throws FatalDbmsUpgradeException, RetriableDbmsUpgradeException {
        checkNotNull(config);
        UUID dbmsId = config.getBaseDbmsConfig().getDbmsUuid();

        Optional<PgVersion> runningPgVersion = mDatabaseScriptUtils.getRunningPgVersion(config);

        // Without the running version neither the need for an upgrade nor its starting point can
        // be decided, so this case is fatal rather than retriable.
        if (!runningPgVersion.isPresent()) {
            mEventRecorder.error("9331b734-c411-41c5-8e85-fdf208dcae7a",
                "Failed to determine the running PG VERSION for the DBMS {1}. Aborting.",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId));
            throw new FatalDbmsUpgradeException("Failed to determine the running PG VERSION for the directory DBMS");
        }

        boolean dbmsRequiresPgUpgrade = mDbmsHelper.requiresPgUpgrade(config, runningPgVersion.get());

        // When no upgrade is required the method returns without checking status, so a running
        // server is acceptable in that case.
        if (dbmsRequiresPgUpgrade) {
            // The status check comes first so the upgrade never starts against a running server;
            // if it throws, tryUpgrade is not reached.
            verifyDbmsIsStopped(config);
            tryUpgrade(config, runningPgVersion.get());
        }
    }

    private void verifyDbmsIsStopped(DbmsConfiguration config) throws RetriableDbmsUpgradeException {
        EngineProperties dbmsStatus;
        try {
            dbmsStatus = mDatabaseScriptUtils.getPostgresStatus(config);
        } catch (DatabaseException e) {
            mEventRecorder.error("1d2eca68-9277-400a-8ecb-d8602e7f922a", e,
                    "Cannot upgrade DBMS with id {1} because we cannot determine the DBMS status.",
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid,
                            config.getBaseDbmsConfig().getDbmsUuid())
            );
            // A failed status lookup is reported as retriable, the same as a server that is not
            // stopped.
            throw new RetriableDbmsUpgradeException("Cannot upgrade DBMS because DBMS is not stopped.");
        }
        // Only STOPPED passes; every other status value blocks the upgrade.
        if (!Status.STOPPED.equals(dbmsStatus.getStatus())) {
            mEventRecorder.error("201b5384-b937-4d41-a28f-ccb9916c5c66",
                "Cannot upgrade DBMS with id {1} because the DBMS not stopped. (status: {2})",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid,
                        config.getBaseDbmsConfig().getDbmsUuid()),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsStatus, dbmsStatus)
            );
            throw new RetriableDbmsUpgradeException("Cannot upgrade DBMS because DBMS is not stopped.");
        }
    }

    private void tryUpgrade(DbmsConfiguration config, PgVersion runningPgVersion) throws RetriableDbmsUpgradeException, FatalDbmsUpgradeException {
        UUID dbmsId = config.getBaseDbmsConfig().getDbmsUuid();
        // The target is the version named in the configuration's data source, while the running
        // version came from getRunningPgVersion; for example, running 9.6 with a configured 12
        // logs an upgrade from 9.6 to 12.
        PgVersion targetPgVersion = PgVersion.of(config.getDataSource().getDbmsVersion());

        mEventRecorder.info("fa2785c3-0d57-4e65-95b9-032d5a51d085",
                "Starting to upgrade directory DBMS with id {1} from version {2} to version {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, runningPgVersion),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, targetPgVersion));

        // Exceptions from the upgrade pass straight to the caller, so the finish message below is
        // logged only after a successful run.
        mPostgresUpgradeHelper.runPgUpgrade(runningPgVersion, config);

        mEventRecorder.info("fe12e734-f1d3-469f-96b4-cd5db670477f",
                "Finished upgrading DBMS successfully with id {1} from version {2} to version {3}",
                mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid, dbmsId),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, runningPgVersion),
                mEventRecorder.newArgument(InfrastructureDomain.dbmsVersion, targetPgVersion));
    }

    @Override
    public boolean isAlreadyUpgraded(DbmsConfiguration config) {
        // Delegated to PostgresUpgradeHelper without the running-version or status checks that
        // upgradeDbms makes.
        return mPostgresUpgradeHelper.isAlreadyUpgraded(config);
    }
}
