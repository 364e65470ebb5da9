/*
 * Turns a job class and an optional JobDataMap into a Quartz JobDetail and Trigger, reading job
 * identity, durability and trigger identity from the map through CommonDataMapKeys. Before
 * scheduling, it attaches a traceable entity, tagged with the job class, to the trigger's data
 * map. The methods that return a result provider register the job with the notifier to get a
 * JobFuture, schedule the job, and wrap the future with the factory registered for the provider
 * class. The void methods skip the future and throw SchedulerException directly.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

class JobSubmitterImpl implements JobSubmitter {

    /**
     * Fixed identifier passed to serviceNewTraceableEntity whenever a new traceable entity is
     * created.
     */
    private static final UUID CHANGE_ME = UUID.fromString( "34bb4729-a0fa-415a-a5fd-5bb224637e12" );

    private final Scheduler mScheduler;
    /**
     * Maps each result provider class to the factory that wraps a JobFuture in that provider; this
     * class only reads it.
     */
    private final ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>> mResultProviders;
    private final JobFutureNotifier mNotifier;
    private final EventRecorder mEventRecorder;
    private final EventRecordingMdc mRecorderMdc;

    @Inject
    JobSubmitterImpl( final Scheduler scheduler, final JobFutureNotifier notifier,
                      @JobResultProviderFactory.JobResultProviderRegistry final ConcurrentMap<Class<? extends JobResultProvider<?, ?>>,
                                JobResultProviderFactory<?>> resultProviders,
                      final EventRecorderFactory recorderFactory, final EventRecordingMdc recorderMdc ) {
        mScheduler = Preconditions.checkNotNull( scheduler );
        mNotifier = Preconditions.checkNotNull( notifier );
        mResultProviders = Preconditions.checkNotNull( resultProviders );
        mEventRecorder = recorderFactory.newEventRecorder( this.getClass() );
        mRecorderMdc = Preconditions.checkNotNull( recorderMdc );
    }

    @Override
    public <T extends JobResultProvider<?, ?>> T submitNow( final Class<? extends Job> job,
                                                            final Class<T> resultProvider ) {
        return submit( job, resultProvider, now() );
    }

    @Override
    public <T extends JobResultProvider<?, ?>> T submit( final Class<? extends Job> job,
                                                         final Class<T> resultProvider, final Trigger trigger ) {
        final JobDetail detail = newJob( job );

        return internalSubmit(detail, trigger, resultProvider);
    }

    /**
     * The trigger is built from the same data map, so its key matches any trigger identity in the
     * map and checkTriggerKey passes.
     */
    @Override
    public <T extends JobResultProvider<?, ?>> T submitNow( final Class<? extends Job> job, final JobDataMap dataMap,
                                                            final Class<T> resultProvider ) {
        return submit( job, dataMap, resultProvider, now( dataMap ) );
    }

    @Override
    public <T extends JobResultProvider<?, ?>> T submit( final Class<? extends Job> job, final JobDataMap dataMap,
                                                         final Class<T> resultProvider, final Trigger trigger ) {
        // The key check runs before newJob, so mismatched input is rejected before anything is
        // registered or scheduled.
        checkTriggerKey( dataMap, trigger );

        final JobDetail detail = newJob( job, dataMap );

        return internalSubmit(detail, trigger, resultProvider);
    }

    /**
     * Passes when the map has no trigger identity or it equals the trigger's key; a map key g1.t1
     * with a trigger keyed g1.t2 throws IllegalArgumentException.
     */
    private void checkTriggerKey( final JobDataMap dataMap, final Trigger trigger ) {
        Optional<TriggerKey> triggerKey = CommonDataMapKeys.getTriggerIdentity( dataMap );

        Preconditions.checkArgument( !triggerKey.isPresent() || triggerKey.get().equals( trigger.getKey() ),
                "Cannot specify both a trigger and a data map with a trigger key (unless they are the same)" );
    }

    /**
     * Unlike the provider variants, the void methods register no future and let SchedulerException
     * reach the caller.
     */
    @Override
    public void submitNow( final Class<? extends Job> job ) throws SchedulerException {
        final JobDetail detail = newJob( job );
        scheduleJob( now(), detail );
    }

    @Override
    public void submit( final Class<? extends Job> job, final Trigger trigger ) throws SchedulerException {
        final JobDetail detail = newJob( job );
        scheduleJob( trigger, detail );
    }

    @Override
    public void submitNow( final Class<? extends Job> job, final JobDataMap dataMap ) throws SchedulerException {
        final JobDetail detail = newJob( job, dataMap );
        scheduleJob( now( dataMap ), detail );
    }

    @Override
    public void submit( final Class<? extends Job> job, final JobDataMap dataMap, final Trigger trigger )
            throws SchedulerException {
        checkTriggerKey( dataMap, trigger );

        final JobDetail detail = newJob( job, dataMap );
        scheduleJob( trigger, detail );
    }

    /**
     * The entity is stored in the trigger's data map, not the job's. abandonTraceableEntity is
     * called in finally, after success or failure alike.
     */
    private Date scheduleJob( final Trigger trigger, final JobDetail detail ) throws SchedulerException {

        Optional<TraceableEntity> traceableEntity = getOrCreateTraceableEntityIfNeeded( detail.getJobDataMap() );
        if ( traceableEntity.isPresent() ) {
            traceableEntity.get().addValue( mEventRecorder.newArgument( InfrastructureDomain.jobClass, detail
                                                                                                               .getJobClass() ) );
            trigger.getJobDataMap().put( CommonDataMapKeys.TraceableEntity.getKey(), traceableEntity.get() );
        }

        try {
            return mScheduler.scheduleJob( detail, trigger );
        } finally {
            mEventRecorder.abandonTraceableEntity();
        }
    }

    private JobDetail newJob( final Class<? extends Job> job ) {
        return newJob( job, Optional.<JobDataMap>absent() );
    }

    private JobDetail newJob( final Class<? extends Job> job, final JobDataMap dataMap ) {
        return newJob( job, Optional.of( dataMap ) );
    }

    /**
     * An absent map becomes a fresh empty JobDataMap; with no job identity, orNull passes null and
     * the builder generates a unique key. The overload taking a map needs it non-null, since
     * Optional.of throws NullPointerException on null.
     */
    private JobDetail newJob( final Class<? extends Job> job, final Optional<JobDataMap> dataMap ) {
        JobDataMap map = dataMap.or( new JobDataMap() );

        Optional<JobKey> jobIdentity = CommonDataMapKeys.getJobIdentity( map );

        return JobBuilder.newJob( job ).
                withIdentity( jobIdentity.orNull() ).
                usingJobData( map ).
                storeDurably( CommonDataMapKeys.isDurableJob( map ) ).build();
    }

    private Trigger now() {
        return now( Optional.<JobDataMap>absent() );
    }

    private Trigger now( final JobDataMap dataMap ) {
        return now( Optional.of( dataMap ) );
    }

    /**
     * Builds a trigger that fires immediately, keyed by the map's trigger identity when one is
     * present.
     */
    private Trigger now( final Optional<JobDataMap> dataMap ) {

        JobDataMap map = dataMap.or( new JobDataMap() );

        Optional<TriggerKey> triggerIdentity = CommonDataMapKeys.getTriggerIdentity( map );

        return TriggerBuilder.newTrigger().
                withIdentity( triggerIdentity.orNull() ).
                startNow().build();
    }

    /**
     * The unchecked cast relies on the registry storing, under each provider class, a factory for
     * that same class. The factory check runs first, so a missing registration throws
     * NullPointerException before the job is registered or scheduled.
     */
    @SuppressWarnings( "unchecked" )
    private <T extends JobResultProvider<?, ?>> T internalSubmit( final JobDetail job, final Trigger trigger,
                                                                  final Class<T> resultProviderClass ) {

        JobResultProviderFactory<T> providerFactory =
                (JobResultProviderFactory<T>)mResultProviders.get( resultProviderClass );

        Preconditions.checkNotNull( providerFactory, "No result provider factory has been registered for job " +
                "result provider '%s'. Use '%s' to register it", resultProviderClass.getName(),
                QuartzJobBinder.class.getName() );

        return providerFactory.newJobResultProvider( newJobFuture( job, trigger ) );
    }

    /**
     * Registration precedes scheduling, so the future already exists when the scheduler can start
     * the job. On SchedulerException the notifier supplies the returned future, so
     * provider-returning methods report a scheduling failure through the future instead of
     * throwing.
     */
    private JobFuture newJobFuture( final JobDetail jobDetail, final Trigger trigger ) {

        JobFuture jobFuture = mNotifier.registerJob( jobDetail );

        try {
            scheduleJob( trigger, jobDetail );
            return jobFuture;
        } catch ( final SchedulerException e ) {
            return mNotifier.notifySchedulingFailure( jobDetail, e );
        }
    }

    /**
     * An entity already in the recording MDC is always reused; the NoTraceableEntityCreation flag
     * only stops a new one being created, and only when the key is present and its boolean value
     * is true.
     */
    private Optional<TraceableEntity> getOrCreateTraceableEntityIfNeeded( JobDataMap jobDataMap ) {

        TraceableEntity existingTraceableEntity = mRecorderMdc.getTraceableEntity();
        if ( existingTraceableEntity == null ) {

            if ( jobDataMap.containsKey( CommonDataMapKeys.NoTraceableEntityCreation.getKey() ) &&
                    jobDataMap.getBoolean( CommonDataMapKeys.NoTraceableEntityCreation.getKey() ) ) {
                return Optional.absent();
            }

            return Optional.of( mEventRecorder.serviceNewTraceableEntity( CHANGE_ME ) );
        }

        return Optional.of( existingTraceableEntity );
    }
}
