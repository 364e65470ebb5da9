/*
 * Turns Quartz scheduler and job listener callbacks into results delivered to per-job futures.
 * registerJob stores a JobFutureImpl keyed by its JobDetail. jobWasExecuted, and schedulerError
 * for instantiation failures, pass each event to handleEvent. handleEvent offers the event as an
 * intermediate result while any trigger of the job still has a next fire time; otherwise it
 * removes the future and offers the event as final. Shutdown and notifySchedulingFailure finalize
 * futures with an exception. A job must be registered before it runs, because events for a job
 * with no stored future are dropped.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.ListenerManager;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Registers itself as both a job listener and a scheduler listener on the scheduler it is given,
 * under a name unique to that scheduler's name.
 */
final class JobFutureNotifierImpl extends SchedulerListenerSupport implements JobFutureNotifier {

    /**
     * Already completed future returned by notifySchedulingFailure: it reports done and drained,
     * and get, poll and drain each rethrow the stored scheduling exception at once instead of
     * waiting.
     */
    private static final class SchedulingFailureFuture implements JobFuture {

        private final JobDetail mJob;
        private final SchedulerException mException;

        private SchedulingFailureFuture(final JobDetail job, final SchedulerException exception) {
            this.mJob = job;
            this.mException = exception;
        }

        @Override
        public JobDetail getJobDetail() {
            return mJob;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public JobExecutionContext get() throws SchedulerException {
            throw mException;
        }

        @Override
        public JobExecutionContext poll(final long timeout, final TimeUnit unit) throws SchedulerException {
            throw mException;
        }

        @Override
        public JobExecutionContext drain() throws SchedulerException {
            throw mException;
        }

        @Override
        public boolean isDrained() {
            return true;
        }

    }


    /**
     * For example, a scheduler named Main gives the listener name
     * "com.syrobex.core.scheduling.lib.JobFutureNotifierImpl-Main"; setup's duplicate check looks
     * up this name.
     */
    private static final String LISTENER_PREFIX = JobFutureNotifierImpl.class.getName() + "-";

    private final String mName;
    private final EventRecorder mEventRecorder;

    /**
     * Keys compare by JobDetail equality and values are held weakly, so a future that no caller
     * still references can be collected and its entry vanishes; later events for that job are then
     * ignored.
     */
    private final ConcurrentMap<JobDetail, JobFutureImpl> mFutures = newNotificationRegistry();


    /**
     * mName must be set before setup, because setup looks up and registers the listener through
     * getName(); failures reading the scheduler's name or listener manager surface as
     * IllegalArgumentException.
     */
    @Inject
    JobFutureNotifierImpl(final Scheduler scheduler, final EventRecorderFactory eventRecordFactory) {
        mName = computeName(scheduler);
        setup(scheduler);

        mEventRecorder = eventRecordFactory.newEventRecorder(getClass());
    }

    private String computeName(final Scheduler scheduler) {
        try {
            return LISTENER_PREFIX + scheduler.getSchedulerName();
        } catch (final SchedulerException e) {
            throw new IllegalArgumentException("Unable to get scheduler's name", e);
        }
    }

    private ListenerManager setup(final Scheduler scheduler) {
        final ListenerManager manager;
        try {
            manager = scheduler.getListenerManager();
        } catch (final SchedulerException e) {
            throw new IllegalArgumentException("Unable to get scheduler's listener manager", e);
        }
        // Rejects a second notifier on a scheduler with the same name, since both would share one
        // listener name.
        Preconditions.checkArgument(manager.getJobListener(getName()) == null,
                "The scheduler for this notifier already contains a job listener named %s", getName());

        final List<Matcher<JobKey>> matchers = Lists.newArrayList();
        manager.addJobListener(this, matchers);
        manager.addSchedulerListener(this);

        return manager;
    }

    @Override
    public void schedulerError(final String msg, final SchedulerException cause) {
        // Only instantiation failures carry the JobDetail needed to find a future; any other
        // scheduler error is ignored.
        if (!(cause instanceof JobInstantiationException)) {
            return;
        }

        final JobInstantiationException x = (JobInstantiationException) cause;
        final JobDetail job = x.getBundle().getJobDetail();
        if (!mFutures.containsKey(job)) {
            return;
        }

        final boolean willFireAgain = willFireAgain(job, x.getScheduler());
        handleEvent(job, x, willFireAgain);
    }

    @Override
    public void schedulerShuttingdown() {
        // Snapshot then clear, so events arriving after the clear find no future, while each
        // snapshotted future is finalized with a SchedulerShuttingDownException naming its job
        // class and key.
        final Map<JobDetail, JobFutureImpl> futures = Maps.newHashMap(mFutures);

        mFutures.clear();

        for (final Map.Entry<JobDetail, JobFutureImpl> future : futures.entrySet()) {
            final JobDetail job = future.getKey();
            final SchedulerShuttingDownException x = new SchedulerShuttingDownException("Job type '"
                    + job.getJobClass().getName() + "' with key '" + job.getKey() + "' caught shutting down event");
            finalizeFuture(future.getValue(), x);
        }
    }

    @Override
    public void jobWasExecuted(final JobExecutionContext context, final JobExecutionException jobException) {
        final boolean willFireAgain = willFireAgain(context.getJobDetail(), context.getScheduler());
        // A successful run delivers the execution context, while a failed run delivers the
        // JobExecutionException instead.
        handleEvent(context.getJobDetail(), jobException == null ? context : jobException, willFireAgain);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void jobToBeExecuted(final JobExecutionContext context) {
        // nothing to do
    }

    @Override
    public void jobExecutionVetoed(final JobExecutionContext context) {
        // nothing to do
    }

    /**
     * Example: once a job with one non-repeating trigger has run, no trigger has a next fire time,
     * so the context becomes the final event and the future is removed; with a repeating trigger
     * still pending, the event is only offered and the future stays registered.
     */
    private void handleEvent(final JobDetail job, final Object event, final boolean willFireAgain) {
        if (willFireAgain) {
            final JobFutureImpl future = mFutures.get(job);
            if (future != null) {
                future.offer(event);
            }
        } else {
            // remove returns null for an unregistered job, which finalizeFuture tolerates.
            finalizeFuture(mFutures.remove(job), event);
        }
    }

    private void finalizeFuture(final JobFutureImpl future, final Object event) {
        if (future != null) {
            future.offerFinal(event);
        }
    }

    /**
     * True if any trigger of the job has a next fire time; an empty trigger list gives false. A
     * lookup failure is logged and treated as false, so the future is finalized rather than left
     * waiting.
     */
    private boolean willFireAgain(final JobDetail job, final Scheduler scheduler) {
        final JobKey jobKey = job.getKey();
        final List<? extends Trigger> jobTriggers;
        try {
            jobTriggers = scheduler.getTriggersOfJob(jobKey);
        } catch (final SchedulerException e) {
            mEventRecorder.error("bfce0ec0-e603-4f4d-9241-d1f4fdca5ad6", e,
                    "Unable to determine if the job {1} will run again. Assuming it will not",
                    new EmitterArgument[]{mEventRecorder.newArgument(InfrastructureDomain.job, job)});
            return false;
        }

        for (final Trigger trigger : jobTriggers) {
            if (trigger.getNextFireTime() != null) {
                return true;
            }
        }

        return false;
    }

    private ConcurrentMap<JobDetail, JobFutureImpl> newNotificationRegistry() {
        //@formatter:off
        return new MapMaker()
                .concurrencyLevel(16)
                .weakValues()
                .makeMap();
        //@formatter:on
    }

    @Override
    public JobFuture registerJob(final JobDetail job) {
        final JobFutureImpl jobFuture = new JobFutureImpl(job);
        // A job can only be registered once; a duplicate leaves the registered future in place and
        // the check throws.
        Preconditions.checkState(mFutures.putIfAbsent(job, jobFuture) == null,
                "Job with type '%s' and key '%s' was already registered", job.getJobClass().getName(), job.getKey());
        // The caller must keep a reference to the returned future, since the registry holds it
        // only weakly.
        return jobFuture;
    }

    @Override
    public JobFuture notifySchedulingFailure(final JobDetail job, final SchedulerException exception) {
        // Any registered future is removed and finalized with the exception; callers get a failure
        // future instead, whether or not one was registered.
        final JobFutureImpl future = mFutures.remove(job);
        finalizeFuture(future, exception);
        if (future == null) {
            // No stored future can mean the job was never registered, or its weakly held future
            // was collected or already removed by a final event.
            mEventRecorder.warn("aee3c34a-e5b0-410e-80da-dc950ae029f1",
                    "No future was registered with scheduler {1} for job {2}. Returning a placeholder future",
                    new EmitterArgument[]{mEventRecorder.newArgument("scheduler", mName),
                    mEventRecorder.newArgument(InfrastructureDomain.job, job)});
        }

        return new SchedulingFailureFuture(job, exception);
    }

}
