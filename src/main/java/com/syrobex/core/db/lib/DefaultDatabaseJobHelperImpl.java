/*
 * Works out which DatabaseApi classes each supported DatabaseJob sub-interface needs, and later
 * passes the opened API instances to that job's typed execute method. getApis fixes the array
 * layout: MessageBusApi comes first when the job uses messaging, then MessageBusBlackboardApi,
 * then the job's own API types in the order they are declared. invoke reads the apis array by
 * those same positions, so the two methods must change together. transact wraps invoke in a
 * transaction on the first API. getConnectionContext builds a connection context through a factory
 * found in the injected registry.
 */
package com.syrobex.core.db.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.TypeUtilities;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusApi;
import com.syrobex.core.db.messaging.lib.MessageBusDatabase.MessageBusBlackboardApi;

import java.lang.annotation.Annotation;

import org.quartz.JobExecutionContext;

class DefaultDatabaseJobHelperImpl
    implements DefaultDatabaseJobHelper {

    /**
     * Looks up connection context factories by annotation type; only getConnectionContext reads
     * it.
     */
    private final ConnectionContextRegistryReader mJobContextRegistry;
    /**
     * Recorder bound to this class; it logs which connection context was built.
     */
    private final EventRecorder mEventRecorder;

    @Inject
    DefaultDatabaseJobHelperImpl(ConnectionContextRegistryReader jobContextRegistry, EventRecorderFactory eventRecorderFactory) {
        // Null dependencies fail here, when the object is built, rather than on first use.
        this.mJobContextRegistry = Preconditions.checkNotNull(jobContextRegistry);
        this.mEventRecorder = Preconditions.checkNotNull(eventRecorderFactory).newEventRecorder(getClass());
    }

    /**
     * The branches are tested in order and the first sub-interface the job class is assignable to
     * decides the layout. A job class that is none of the eight gets an IllegalArgumentException.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Class<?>[] getApis(Class<? extends DatabaseJob> job) {
        // A messaging-only job gets a one-element array holding just the bus API.
        if (MessagingOnlyJob.class.isAssignableFrom(job)) {
            return new Class[] {
                MessageBusApi.class,
            };
        }
        if (SingleApiJob.class.isAssignableFrom(job)) {
            // Type parameter 1 of SingleApiJob is the API; parameter 0 is the result type T. For a
            // job declared as SingleApiJob<String, FooApi>, this resolves to FooApi.
            final Class<? extends DatabaseApi> singleApi = TypeUtilities.resolveTypeVariable(job,
                    SingleApiJob.class.getTypeParameters()[1]);
            // A lone MessageBusApi is rejected here because MessagingOnlyJob covers that shape.
            Preconditions.checkArgument(!MessageBusApi.class.isAssignableFrom(singleApi),
                    "Job '%s' should implement interface '%s' if it only needs API '%s'", job.getName(),
                    MessagingOnlyJob.class.getName(), MessageBusApi.class.getName());
            return new Class[] {
                singleApi,
            };
        }
        if (SingleApiStreamingJob.class.isAssignableFrom(job)) {
            // SingleApiStreamingJob has no result type parameter, so its API is at index 0 rather
            // than 1.
            final Class<? extends DatabaseApi> singleApi = TypeUtilities.resolveTypeVariable(job,
                    SingleApiStreamingJob.class.getTypeParameters()[0]);
            Preconditions.checkArgument(!MessageBusApi.class.isAssignableFrom(singleApi),
                    "Job '%s' should implement interface '%s' if it only needs API '%s'", job.getName(),
                    MessagingOnlyJob.class.getName(), MessageBusApi.class.getName());
            return new Class[] {
                singleApi,
            };
        }
        // The bus goes at index 0 and the API at index 1, which is where invoke expects them.
        if (SingleApiJobWithMessaging.class.isAssignableFrom(job)) {
            final Class<? extends DatabaseApi> singleApi = TypeUtilities.resolveTypeVariable(job,
                    SingleApiJobWithMessaging.class.getTypeParameters()[1]);
            Preconditions.checkArgument(!MessageBusApi.class.isAssignableFrom(singleApi),
                    "Job '%s' should implement interface '%s' if it only needs API '%s'", job.getName(),
                    MessagingOnlyJob.class.getName(), MessageBusApi.class.getName());
            return new Class[] {
                MessageBusApi.class,
                singleApi,
            };
        }
        if (SingleApiJobWithMessagingAndBlackboard.class.isAssignableFrom(job)) {
            final Class<? extends DatabaseApi> singleApi = TypeUtilities.resolveTypeVariable(job,
                    SingleApiJobWithMessagingAndBlackboard.class.getTypeParameters()[1]);
            Preconditions.checkArgument(!MessageBusApi.class.isAssignableFrom(singleApi),
                    "Job '%s' should implement interface '%s' if it only needs API '%s'", job.getName(),
                    MessagingOnlyJob.class.getName(), MessageBusApi.class.getName());
            // Refuses the blackboard API as the job's own API, because the array already holds it
            // at index 1.
            Preconditions.checkArgument(!MessageBusBlackboardApi.class.isAssignableFrom(singleApi),
                    "Job '%s' should implement interface '%s' if it needs API '%s' in addition to another API",
                    job.getName(), SingleApiJobWithMessaging.class.getName(), MessageBusApi.class.getName());
            return new Class[] {
                MessageBusApi.class,
                MessageBusBlackboardApi.class,
                singleApi,
            };
        }
        if (DoubleApiJob.class.isAssignableFrom(job)) {
            // Type parameters 1 and 2 are the two APIs. They keep their declared order, so apis[0]
            // and apis[1] in invoke line up with D1 and D2.
            final Class<? extends DatabaseApi> firstApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJob.class.getTypeParameters()[1]);
            final Class<? extends DatabaseApi> secondApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJob.class.getTypeParameters()[2]);
            // Neither API may be the bus API, for either slot.
            Preconditions.checkArgument(
                    !MessageBusApi.class.isAssignableFrom(firstApi) && !MessageBusApi.class.isAssignableFrom(secondApi),
                    "Job '%s' should implement interface '%s' if it needs API '%s' in addition to its own API",
                    job.getName(), SingleApiJob.class.getName(), MessageBusApi.class.getName());
            return new Class[] {
                firstApi,
                secondApi,
            };
        }
        if (DoubleApiJobWithMessaging.class.isAssignableFrom(job)) {
            final Class<? extends DatabaseApi> firstApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJobWithMessaging.class.getTypeParameters()[1]);
            final Class<? extends DatabaseApi> secondApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJobWithMessaging.class.getTypeParameters()[2]);
            Preconditions.checkArgument(
                    !MessageBusApi.class.isAssignableFrom(firstApi) && !MessageBusApi.class.isAssignableFrom(secondApi),
                    "Job '%s' should implement interface '%s' if it needs API '%s' in addition to another API",
                    job.getName(), SingleApiJobWithMessaging.class.getName(), MessageBusApi.class.getName());
            // Layout for this case is [bus, api1, api2].
            return new Class[] {
                MessageBusApi.class,
                firstApi,
                secondApi,
            };
        }
        if (DoubleApiJobWithMessagingAndBlackboard.class.isAssignableFrom(job)) {
            final Class<? extends DatabaseApi> firstApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJobWithMessagingAndBlackboard.class.getTypeParameters()[1]);
            final Class<? extends DatabaseApi> secondApi = TypeUtilities.resolveTypeVariable(job,
                    DoubleApiJobWithMessagingAndBlackboard.class.getTypeParameters()[2]);
            Preconditions.checkArgument(
                    !MessageBusApi.class.isAssignableFrom(firstApi) && !MessageBusApi.class.isAssignableFrom(secondApi),
                    "Job '%s' should implement interface '%s' if it needs API '%s' in addition to another API",
                    job.getName(), DoubleApiJobWithMessaging.class.getName(), MessageBusApi.class.getName());
            // The blackboard API is ruled out for both slots, because it already sits at index 1.
            Preconditions.checkArgument(
                    !MessageBusBlackboardApi.class.isAssignableFrom(firstApi) && !MessageBusBlackboardApi.class.isAssignableFrom(secondApi),
                    "Job '%s' should implement interface '%s' if it needs API '%s' in addition to another API",
                    job.getName(), DoubleApiJobWithMessaging.class.getName(), MessageBusApi.class.getName());
            // Layout for this case is [bus, blackboard, api1, api2], which is four elements.
            return new Class[] {
                MessageBusApi.class,
                MessageBusBlackboardApi.class,
                firstApi,
                secondApi,
            };
        }
        throw new IllegalArgumentException("Unsupported '" + DatabaseJob.class.getName()
                + "' sub-interface '"
                + job.getName()
                + "'");

    }

    /**
     * Tests the job instance, not its class, against the same eight sub-interfaces that getApis
     * handles. Any other job fails with an IllegalArgumentException that carries no message.
     */
    @Override
    public void checkJobType(DatabaseJob databaseJob) {
        Preconditions.checkArgument(databaseJob instanceof MessagingOnlyJob
                                    || databaseJob instanceof SingleApiJob
                                    || databaseJob instanceof SingleApiStreamingJob
                                    || databaseJob instanceof SingleApiJobWithMessaging
                                    || databaseJob instanceof SingleApiJobWithMessagingAndBlackboard
                                    || databaseJob instanceof DoubleApiJob
                                    || databaseJob instanceof DoubleApiJobWithMessaging
                                    || databaseJob instanceof DoubleApiJobWithMessagingAndBlackboard);

    }

    /**
     * This method runs in a transaction context
     */
    @Override
    public Object transact(DatabaseJob job, JobExecutionContext context, DatabaseApi[] apis) throws Exception {
        // An empty array fails with IllegalStateException before any transaction starts.
        Preconditions.checkState(apis.length > 0, "At least one api is required");
        // The transaction is begun on apis[0] and named after the job's simple class name. For
        // jobs that use messaging, apis[0] is the MessageBusApi.
        apis[0].beginTransaction(job.getClass().getSimpleName());
        // If invoke throws, commit below is skipped and the exception propagates to the caller.
        Object result = invoke(job, context, apis);
        apis[0].commit();
        return result;
    }

    /**
     * Each branch reads the apis array by the positions that getApis laid out. A shorter array
     * gives ArrayIndexOutOfBoundsException. A bus or blackboard API missing from its slot gives
     * ClassCastException at the explicit cast.
     */
    @Override
    public Object invoke(DatabaseJob job, JobExecutionContext context, DatabaseApi[] apis) throws Exception {
        if (job instanceof SingleApiJob) {
            return invoke((SingleApiJob<?,?>) job, context, apis[0]);
        }
        if (job instanceof SingleApiStreamingJob) {
             return invoke((SingleApiStreamingJob<?>) job, context, apis[0]);
        }
        if (job instanceof SingleApiJobWithMessaging) {
            // For this case apis[0] is the bus and apis[1] is the job's API.
            return invoke((SingleApiJobWithMessaging<?, ?>) job, context, (MessageBusApi) apis[0], apis[1]);
        }
        if (job instanceof SingleApiJobWithMessagingAndBlackboard) {
            return invoke((SingleApiJobWithMessagingAndBlackboard<?, ?>) job, context, (MessageBusApi) apis[0],
                    (MessageBusBlackboardApi) apis[1], apis[2]);
        }
        if (job instanceof DoubleApiJob) {
            return invoke((DoubleApiJob<?, ?, ?>) job, context, apis[0], apis[1]);
        }
        if (job instanceof DoubleApiJobWithMessaging) {
            return invoke((DoubleApiJobWithMessaging<?, ?, ?>) job, context, (MessageBusApi) apis[0], apis[1], apis[2]);
        }
        if (job instanceof DoubleApiJobWithMessagingAndBlackboard) {
            // Uses all four slots: bus, blackboard, then the two job APIs.
            return invoke((DoubleApiJobWithMessagingAndBlackboard<?, ?, ?>) job, context, (MessageBusApi) apis[0],
                    (MessageBusBlackboardApi) apis[1], apis[2], apis[3]);
        }
        if (job instanceof MessagingOnlyJob) {
            return invoke((MessagingOnlyJob<?>) job, context, (MessageBusApi) apis[0]);
        }
        // Reached when the job implements none of the handled sub-interfaces. The message names
        // the concrete class.
        throw new IllegalArgumentException("Unsupported '" + DatabaseJob.class.getName()
                + "' sub-interface '"
                + job.getClass().getName()
                + "'");
    }

    /**
     * Generics are erased at runtime, so the casts to D1 and D2 check nothing here. An API of the
     * wrong type fails later, at execute, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T, D1 extends DatabaseApi, D2 extends DatabaseApi> T invoke(
            DoubleApiJobWithMessaging<T, D1, D2> job, JobExecutionContext context,
            final MessageBusApi messageBus, final DatabaseApi api1, final DatabaseApi api2)
                    throws Exception {
        final D1 castedApi1 = (D1) api1;
        final D2 castedApi2 = (D2) api2;
        return job.execute(context, messageBus, castedApi1, castedApi2);
    }

    /**
     * The bus and blackboard arrive already cast by the caller; only the two job APIs need the
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private <T, D1 extends DatabaseApi, D2 extends DatabaseApi> T invoke(
            DoubleApiJobWithMessagingAndBlackboard<T, D1, D2> job, JobExecutionContext context,
            MessageBusApi messageBus, MessageBusBlackboardApi bbApi, final DatabaseApi api1, final DatabaseApi api2)
                    throws Exception {
        final D1 castedApi1 = (D1) api1;
        final D2 castedApi2 = (D2) api2;
        return job.execute(context, messageBus, bbApi, castedApi1, castedApi2);
    }

    @SuppressWarnings("unchecked")
    private <T, D1 extends DatabaseApi, D2 extends DatabaseApi> T invoke(
            DoubleApiJob<T, D1, D2> job, JobExecutionContext context, final DatabaseApi api1, final DatabaseApi api2)
                    throws Exception {
        final D1 castedApi1 = (D1) api1;
        final D2 castedApi2 = (D2) api2;
        return job.execute(context, castedApi1, castedApi2);
    }

    @SuppressWarnings("unchecked")
    private <T, D extends DatabaseApi> T invoke(
            SingleApiJobWithMessaging<T, D> job, JobExecutionContext context, MessageBusApi messageBus, DatabaseApi api)
            throws Exception {
        final D castedApi = (D) api;
        return job.execute(context, messageBus, castedApi);
    }

    @SuppressWarnings("unchecked")
    private <T, D extends DatabaseApi> T invoke(SingleApiJobWithMessagingAndBlackboard<T, D> job,
            JobExecutionContext context, MessageBusApi messageBus, MessageBusBlackboardApi blackboardApi,
            DatabaseApi api) throws Exception {
        final D castedApi = (D) api;
        return job.execute(context, messageBus, blackboardApi, castedApi);
    }

    @SuppressWarnings("unchecked")
    private <T, D extends DatabaseApi> T invoke(
            SingleApiJob<T, D> job, JobExecutionContext context, DatabaseApi api)
            throws Exception {
        final D castedApi = (D) api;
        return job.execute(context, castedApi);
    }

    /**
     * A streaming job's execute returns nothing. This overload returns null so that invoke, and
     * through it transact, still give back an Object.
     */
    @SuppressWarnings("unchecked")
    private <T, D extends DatabaseApi> Void invoke(
            SingleApiStreamingJob<D> job, JobExecutionContext context, DatabaseApi api)
            throws Exception {
        final D castedApi = (D) api;
        job.execute(context, castedApi);
        return null;
    }

    /**
     * No cast is needed because the bus API is the only argument and already has its concrete
     * type.
     */
    private <T> T invoke(
            MessagingOnlyJob<T> job, JobExecutionContext context, MessageBusApi messageBus)
            throws Exception {
        return job.execute(context, messageBus);
    }

    /**
     * True for the five sub-interfaces whose getApis array starts with MessageBusApi. False for
     * SingleApiJob, SingleApiStreamingJob and DoubleApiJob.
     */
    @Override
    public boolean isMessagingApi(Class<? extends DatabaseJob> databaseJob) {
        return MessagingOnlyJob.class.isAssignableFrom(databaseJob)
                || SingleApiJobWithMessaging.class.isAssignableFrom(databaseJob)
                || SingleApiJobWithMessagingAndBlackboard.class.isAssignableFrom(databaseJob)
                || DoubleApiJobWithMessaging.class.isAssignableFrom(databaseJob)
                || DoubleApiJobWithMessagingAndBlackboard.class.isAssignableFrom(databaseJob);
    }

    /**
     * The registry does not carry the factory's parameter type, so the unchecked cast cannot be
     * checked here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ConnectionContext getConnectionContext(
            DatabaseJob dbJob, Class<? extends Annotation> jobContext) {
        /* The registry does not carry the factory's parameter type, hence the unchecked cast. */
        ConnectionContextFactory<ConnectionContextParameterCollection> connectionContextFactory = (ConnectionContextFactory<ConnectionContextParameterCollection>) mJobContextRegistry
                .getConnectionContextFactory(jobContext);
        // An unregistered annotation fails with NullPointerException, and the message names that
        // annotation.
        Preconditions.checkNotNull(connectionContextFactory,
                "No connection context factory is registered for job context annotation: "
                        + jobContext);
        // The factory receives the job itself, so the context it builds can depend on the job.
        ConnectionContext connectionContext = connectionContextFactory.createConnectionContext(dbJob);
        // Logs under a fixed event id, with connectionContext filling {1} and jobContext filling
        // {2}.
        this.mEventRecorder.info("613d36e1-404f-4ea6-a939-d70e69a13416",
                "Use {1} to set up connection context for {2}",
                this.mEventRecorder.newArgument("connectionContext", connectionContext),
                this.mEventRecorder.newArgument("jobContext", jobContext));
        return connectionContext;
    }
}
