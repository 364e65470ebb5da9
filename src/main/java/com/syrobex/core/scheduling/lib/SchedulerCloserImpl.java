/*
 * Shuts down one Quartz scheduler and records an event before and after. The wait-for-jobs flag is
 * fixed when the closer is created. A SchedulerException from the shutdown is recorded as a
 * warning and not rethrown, so close returns normally either way.
 */
package com.syrobex.core.scheduling.lib;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class SchedulerCloserImpl
    implements SchedulerCloser
{
    private final EventRecorder mEventRecorder;
    private final boolean mWaitForJobs;
    private final Scheduler mScheduler;

    /**
     * Created through SchedulerCloserFactory: the scheduler and the flag are the caller's assisted
     * arguments, while the recorder factory comes from the injector. Neither assisted argument is
     * null-checked here.
     */
    @Inject
    public SchedulerCloserImpl(
            final EventRecorderFactory factory,
            @Assisted final Scheduler scheduler,
            @Assisted final boolean waitForJobs) {
        mEventRecorder = factory.newEventRecorder(getClass());
        mScheduler = scheduler;
        mWaitForJobs = waitForJobs;
    }

    @Override
    public void close() {
        mEventRecorder.tag(InfoGranularity.minutia).info(
                "1376f733-6634-4af5-8984-e23be6d0de58",
                "Shutting down scheduler {1} with 'wait for job' set to {2}",
                new EmitterArgument[] {
                        mEventRecorder.newArgument("scheduler", mScheduler),
                        mEventRecorder.newArgument("wait for jobs", mWaitForJobs)
                    });
        try {
            // With true, Quartz's shutdown blocks until the executing jobs complete; with false,
            // it returns without waiting for them.
            mScheduler.shutdown(mWaitForJobs);
            // Recorded only when the shutdown returned without an exception.
            mEventRecorder.tag(InfoGranularity.minutia).info(
                    "bb684be8-0718-4225-a3b8-e3a2c4cd356e",
                    "Scheduler {1} shut down",
                    new EmitterArgument[] {
                        mEventRecorder.newArgument("scheduler", mScheduler)
                    });
        } catch (final SchedulerException e) {
            // The exception is attached to the warning instead of being propagated, so the caller
            // goes on after a failed shutdown.
            mEventRecorder.warn(
                    "727c4fc9-347a-435f-8c16-e21d380f9680",
                    e,
                    "Failed to shutdown scheduler {1} with 'wait for job' set to {2}",
                    new EmitterArgument[] {
                            mEventRecorder.newArgument("scheduler", mScheduler),
                            mEventRecorder.newArgument("wait for jobs", mWaitForJobs)
                        });
        }
    }
}
