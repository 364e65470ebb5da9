/*
 * Runs one database job as a Quartz job. execute first looks up the DBMS data directory for log
 * messages. It then gets a managed Database for the configured class, connection annotation and
 * DBMS, applies the job's declared connection context, resolves each requested DatabaseApi from
 * that connection and hands them to the helper, with or without a transaction. A failure to get
 * the connection records execution info without data source properties, logs, asks the wrapped job
 * to reschedule itself and is rethrown as JobExecutionException. Execution info lives in an atomic
 * reference that can be set once per instance.
 */
package com.syrobex.core.db.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.db.lib.DbStructures.DataSourceProperties;
import com.syrobex.core.db.lib.DbmsAvailabilityMap.DbmsAvailabilityInfo;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.scheduling.lib.NonSimultaneousJob;
import com.syrobex.core.scheduling.lib.QuartzJobBinder.JobMapKey;

import java.lang.annotation.Annotation;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

public final class DefaultDatabaseJob implements NonSimultaneousJob{
    private final EventRecorder mEventRecorder;
    /**
     * Checked non-empty in the constructor; each entry is resolved from the connection in this
     * order and the resulting array is passed to the helper.
     */
    private final Class<? extends DatabaseApi>[] mApis;
    private final Class<? extends Database> mDbClass;
    /**
     * Only its raw type is used: it names the job in the start message and must carry the
     * DatabaseJobContext annotation read in prepConnection.
     */
    private final Key<? extends DatabaseJob> mDatabaseJobKey;
    private final DatabaseJob mDatabaseJob;
    private final UUID mDbms;
    private final DatabaseProvider mDbProvider;
    private final Class<? extends Annotation> mConnectionAnnotation;
    private final DefaultDatabaseJobHelper mDbHelper;
    private final DbmsAvailabilityMap mDbmsAvailabilityMap;
    /**
     * Null until execute reaches the connection lookup; set there on both the success and failure
     * paths, and at most once.
     */
    private final AtomicReference<DatabaseJobExecutionInformation> mExecutionInfo;
    private final Boolean mUseTransaction;

    /**
     * Keys named by the JobMapKey annotations on the factory parameters, one per assisted
     * constructor argument.
     */
    private static final String DBMS_KEY = "defaultDatabaseJob.dbms";
    private static final String APIS_KEY = "defaultDatabaseJob.apis";
    private static final String DATABASE_KEY = "defaultDatabaseJob.database";
    private static final String DB_JOB_INSTANCE_KEY = "defaultDatabaseJob.databaseJobInstance";
    private static final String CONNECTION_KEY = "defaultDatabaseJob.connection";
    private static final String DB_JOB_KEY_KEY = "defaultDatabaseJob.databaseJobInjectionKey";
    private static final String USE_TRANSACTION = "defaultDatabaseJob.isInTransaction";

    /**
     * Directory reported in log messages when the availability map has no entry for the DBMS.
     */
    private static final String NOT_AVAILABLE = "N/A";

    /**
     * Snapshot of one execution: the Quartz context, the DBMS id and what the connection reported;
     * both optionals are absent when getting the connection failed.
     */
    public static final class DatabaseJobExecutionInformation {
        private final JobExecutionContext mJobExecutionContext;
        private final UUID mDbms;
        private final Optional<DataSourceProperties> mDataSourceProperties;
        private final Optional<Message> mBackendConnectionInfo;

        /**
         * Every argument is required; missing data is expressed as an absent Optional, never as
         * null.
         */
        private DatabaseJobExecutionInformation(final JobExecutionContext executionContext, final UUID dbms,
                final Optional<DataSourceProperties> dataSourceProperties,
                final Optional<Message> backendConnectionInfo) {
            mJobExecutionContext = checkNotNull(executionContext);
            mDbms = checkNotNull(dbms);
            mDataSourceProperties = checkNotNull(dataSourceProperties);
            mBackendConnectionInfo = checkNotNull(backendConnectionInfo);
        }

        public UUID getDbms() {
            return mDbms;
        }

        public Optional<DataSourceProperties> getDataSourceProperties() {
            return mDataSourceProperties;
        }

        public Optional<Message> getInitialBackendConnectionInfo() {
            return mBackendConnectionInfo;
        }

        public JobExecutionContext getJobExecutionContext() {
            return mJobExecutionContext;
        }
    }

    /**
     * Assisted-inject factory; the constructor's non-assisted parameters come from the injector.
     */
    public static interface DefaultDatabaseJobFactory{
        public DefaultDatabaseJob newJob(@JobMapKey(DBMS_KEY) final UUID dbms,
                @SuppressWarnings("unchecked") @JobMapKey(APIS_KEY) final Class<? extends DatabaseApi>[] apis,
                @JobMapKey(DATABASE_KEY) final Class<? extends Database> dbClass,
                @JobMapKey(DB_JOB_INSTANCE_KEY) final DatabaseJob databaseJob,
                @JobMapKey(DB_JOB_KEY_KEY) final Object databaseJobKey,
                @JobMapKey(CONNECTION_KEY) final Class<? extends Annotation> connectionAnnotation,
                @JobMapKey(USE_TRANSACTION) final Boolean useTransaction);

    }

    @AssistedInject
    @SuppressWarnings("unchecked")
    DefaultDatabaseJob(@Assisted final UUID dbms,
            @Assisted final Class<? extends DatabaseApi>[] apis,
            @Assisted final Class<? extends Database> dbClass,
            @Assisted final DatabaseJob databaseJob,
            @Assisted final Object databaseJobKey,
            @Assisted final Class<? extends Annotation> connectionAnnotation,
            @Assisted final Boolean useTransaction,
            final DatabaseProvider databaseProvider,
            final DefaultDatabaseJobHelper dbHelper,
            final DbmsAvailabilityMap dbmsAvailabilityMap,
            final EventRecorderFactory recorderFactory) {
        mDbmsAvailabilityMap = checkNotNull(dbmsAvailabilityMap);
        // A null array fails here with NullPointerException, an empty one with
        // IllegalArgumentException.
        checkArgument(apis.length > 0,
                "At least one '%s' must be specified for the '.execute()' method of a '%s' sub-interface",
                DatabaseApi.class.getName(), DatabaseJob.class.getName());
        mEventRecorder = recorderFactory.newEventRecorder(getClass());
        mApis = apis;
        mDbClass = checkNotNull(dbClass);
        mDbHelper = checkNotNull(dbHelper);
        // The helper validates the job before it is stored, so a rejected job type aborts
        // construction.
        mDbHelper.checkJobType(checkNotNull(databaseJob));
        mDatabaseJob = checkNotNull(databaseJob);
        // The key arrives as Object; anything that is not a Key fails this cast with
        // ClassCastException.
        mDatabaseJobKey = (Key<? extends DatabaseJob>) checkNotNull(databaseJobKey);
        mConnectionAnnotation = checkNotNull(connectionAnnotation);
        mDbms = checkNotNull(dbms);
        mDbProvider = checkNotNull(databaseProvider);
        mUseTransaction = checkNotNull(useTransaction);
        mExecutionInfo = new AtomicReference<DefaultDatabaseJob.DatabaseJobExecutionInformation>();
    }

    @Override
    public void execute(final JobExecutionContext context)
        throws JobExecutionException {

        // Computed before any connection work so reschedule errors can name the data directory, or
        // "N/A" when the DBMS is not configured.
        final String dbmsDirectory = getDbmsDirectory();
        mEventRecorder.info(
            "7c4d3994-2520-41c7-99ac-48d3149fb206",
                "Starting database job: {1}",
                mEventRecorder.newArgument(InfrastructureDomain.className,
                    mDatabaseJobKey.getTypeLiteral().getRawType()));

        // Order matters: connection, then connection context, then APIs; each later step's error
        // handling assumes a Database already exists.
        final Database db = getDatabaseConnection(context, dbmsDirectory);
        prepConnection(context, db, dbmsDirectory);

        final Object result = invokeDatabaseJob(context, db);
        context.setResult(result);
    }

    /**
     * Absent until the first execute has attempted the connection lookup.
     */
    public Optional<DatabaseJobExecutionInformation> getExecutionInformation() {
        return Optional.fromNullable(mExecutionInfo.get());
    }

    private Database getDatabaseConnection(final JobExecutionContext context, final String dbmsDirectory)
            throws JobExecutionException {
        final Database db;
        final Optional<Message> backendConnectionInfo;
        try {
            // SQLException and DatabaseException take the same path below. No usable connection
            // exists yet, so nothing is rolled back or closed before the reschedule request and
            // the wrapped rethrow.
            db = mDbProvider.getManaged(mDbClass, mConnectionAnnotation, mDbms);
            backendConnectionInfo = db.getBackendConnectionInfo();
        } catch (final SQLException sqle) {
            setExecutionInfo(context, null, Optional.<Message>absent());
            logForConnection(sqle, context);
            tryReschedule(context, sqle, dbmsDirectory);
            throw wrap(sqle);
        } catch (final DatabaseException de) {
            setExecutionInfo(context, null, Optional.<Message>absent());
            logForConnection(de, context);
            tryReschedule(context, de, dbmsDirectory);
            throw wrap(de);
        }
        // Recorded before the DBMS check, so the info is available even when that check throws.
        final DatabaseJobExecutionInformation executionInfo = setExecutionInfo(context, db.getDataSourceProperties(),
                backendConnectionInfo);

        // A connection for a different DBMS throws IllegalStateException, which leaves execute
        // unwrapped.
        checkState(mDbms.equals(db.getDbms()),
                "The DBMS requested was %s which does not match the DBMS %s associated to the connection",
                mDbms, db.getDbms());
        mEventRecorder
                .tag(InfoGranularity.minutia)
                .info("1a991cab-f091-4b14-8a7c-edffc63e670c",
                        "Job {1} (key: {2}) will execute using the following backend connection info:\n{3}",
                        mEventRecorder.newArgument(InfrastructureDomain.className, mDatabaseJob.getClass().getName()),
                        mEventRecorder.newArgument(InfrastructureDomain.job, context.getJobDetail().getKey()),
                        mEventRecorder.newArgument("backend connection info",
                                executionInfo.getInitialBackendConnectionInfo()));
        return db;
    }

    private DatabaseJobExecutionInformation setExecutionInfo(final JobExecutionContext context,
            final DataSourceProperties dataSourceProperties, final Optional<Message> backendConnectionInfo) {
        final DatabaseJobExecutionInformation info = new DatabaseJobExecutionInformation(context, mDbms,
                Optional.fromNullable(dataSourceProperties), backendConnectionInfo);
        // compareAndSet against null allows one set per instance; a second execute on the same
        // instance throws IllegalStateException here.
        checkState(mExecutionInfo.compareAndSet(null, info), "Job execution info can be set at most once");
        return info;
    }

    private void prepConnection(final JobExecutionContext context, final Database db, final String dbmsDirectory)
            throws JobExecutionException {
        try {
            // Read from the injection key's raw type, not from the class of the job instance.
            final DatabaseJobContext annotation = mDatabaseJobKey.getTypeLiteral().getRawType()
                    .getAnnotation(DatabaseJobContext.class);
            checkNotNull(annotation, "Database job " + mDatabaseJobKey.getTypeLiteral().getRawType()
                    + " has no DatabaseJobContext annotation.");

            // AbsentJobContext or a subtype means no connection state is applied, and the
            // connection is used as the provider returned it.
            if (!AbsentJobContext.class.isAssignableFrom(annotation.value())) {
                db.setConnectionState(mDbHelper.getConnectionContext(mDatabaseJob, annotation.value()));
            }
        } catch (final SQLException sqle) {
            // Rollback and close happen before the reschedule request; the wrapped exception is
            // thrown only after rescheduling was attempted.
            final JobExecutionException x = rollbackAndClose(sqle, db);
            tryReschedule(context, sqle, dbmsDirectory);
            throw x;
        }
    }

    private Object invokeDatabaseJob(final JobExecutionContext context, final Database db)
            throws JobExecutionException {
        // Outside the try because getApis does its own rollback and close on SQLException.
        final DatabaseApi[] apis = getApis(db);
        try {
            Object result;
            if (mUseTransaction) {
                result = mDbHelper.transact(mDatabaseJob, context, apis);
            } else {
                result = mDbHelper.invoke(mDatabaseJob, context, apis);
            }
            return result;
        } catch (final RuntimeException x) {
            rollbackAndClose(x, db);
            throw x;
        } catch (final SQLException sqle) {
            throw rollbackAndClose(sqle, db);
        } catch (final InterruptedException ie) {
            // Catching cleared the thread's interrupt flag; setting it again keeps the interrupt
            // visible to callers.
            Thread.currentThread().interrupt();
            throw rollbackAndClose(ie, db);
        } catch (final Exception x) {
            // A checked exception caused by an SQLException is treated like a direct SQL failure.
            // Other checked exceptions are only rolled back, and the connection is closed only if
            // that rollback fails.
            if (x.getCause() instanceof SQLException) {
                throw rollbackAndClose(x, db);
            }
            throw tryRollback(db, x);
        }
    }

    private String getDbmsDirectory() {
        final DbmsAvailabilityInfo lastKnownDbmsInfo;
        try {
            lastKnownDbmsInfo = mDbmsAvailabilityMap.getLastKnownDbmsInfo(mDbms);
        } catch (final DbmsNotConfiguredException e) {
            return NOT_AVAILABLE;
        }
        // Reaches the directory through the last known info: configuration, then base DBMS config,
        // then directory.
        return lastKnownDbmsInfo.getConfiguration().getBaseDbmsConfig().getDirectory();
    }

    /**
     * Rescheduling is left to the job itself. A SchedulerException is logged and swallowed, so the
     * caller still throws the original failure.
     */
    private void tryReschedule(final JobExecutionContext context, final Exception dbException,
        final String dbmsDirectory) {
        try {
            mDatabaseJob.reschedule(context, dbException);
        } catch (final SchedulerException e) {
            mEventRecorder.error(
                "2f44c08f-75ba-45b2-9bfc-f58fd725e2e1",
                    e,
                    "Unable to reschedule job {1} against DBMS {2} at datadir '{3}'",
                    mEventRecorder.newArgument(InfrastructureDomain.className,
                        mDatabaseJob.getClass().getName()),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsUuid,
                        mDbms),
                    mEventRecorder.newArgument(InfrastructureDomain.dbmsDir,
                        dbmsDirectory));
        }
    }

    private DatabaseApi[] getApis(final Database db)
            throws JobExecutionException {
        // args[i] is the connection's implementation of mApis[i]; the first failure rolls back,
        // closes and aborts the loop.
        final DatabaseApi[] args = new DatabaseApi[mApis.length];
        for (int i = 0; i < mApis.length; i++) {
            try {
                args[i] = db.getApi(mApis[i]);
            } catch (final SQLException e) {
                throw rollbackAndClose(e, db);
            }
        }
        return args;
    }

    private void log(final Throwable t) {
        mEventRecorder.error("d7621f8b-8523-4b5d-919f-12dfd873fbc0",
                t,
                "Execution of job {1} failed unexpectedly",
                mEventRecorder.newArgument(
                    InfrastructureDomain.className, mDatabaseJob.getClass().getName()));
    }

    private void logForConnection(final Throwable t, final JobExecutionContext context) {
        mEventRecorder.error(
            "f9c36e92-84f5-4d67-8c02-78b46cecf5ba",
                t,
                "Failed to get a database of type {1} with a connection style {2} for job {3} (key: {4})",
                mEventRecorder.newArgument(InfrastructureDomain.className, mDbClass.getName()),
                mEventRecorder.newArgument(InfrastructureDomain.className, mConnectionAnnotation.getName()),
                mEventRecorder.newArgument(InfrastructureDomain.className, mDatabaseJob.getClass().getName()),
                mEventRecorder.newArgument(InfrastructureDomain.job, context.getJobDetail().getKey()));
    }

    /**
     * A failed rollback is only warned about, then the original failure is logged, the connection
     * closed and the original returned wrapped for the caller to throw.
     */
    private JobExecutionException rollbackAndClose(final Throwable t, final Database db) {
        try {
            db.rollback();
        } catch (final SQLException e) {
            mEventRecorder.warn(
                "5b16f4a5-e951-467f-9fae-1aa75fb24a2a",
                    e,
                    "Failed to execute a preemptive rollback on the transaction. "
                        + "If this is due to the absence of autocommit then don't worry...");
        }

        log(t);
        db.close();
        return wrap(t);
    }

    /**
     * A rollback SQLException is attached to x as suppressed, so it travels with the exception
     * that gets thrown.
     */
    private JobExecutionException tryRollback(final Database db, final Exception x) {
        try {
            db.rollback();
        } catch (final SQLException sqle) {
            x.addSuppressed(sqle);
            db.close();
        }
        return wrap(x);
    }

    /**
     * An SQLException becomes a JobExecutionException whose message reads "Job execution failed
     * due to a 'java.sql.SQLException' exception", with the SQLException as cause. An existing
     * JobExecutionException is returned unchanged.
     */
    private JobExecutionException wrap(final Throwable e) {
        if (e instanceof JobExecutionException) {
            return (JobExecutionException) e;
        } else {
            return new JobExecutionException("Job execution failed due to a '" + e.getClass().getName() + "' exception", e);
        }
    }
}
