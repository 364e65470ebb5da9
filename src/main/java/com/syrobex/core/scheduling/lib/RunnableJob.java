package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The {@link RunnableJob} represents a Job that Quartz knows for sure has
 * an injectable constructor taking one argument that is the {@link Runnable}.
 *
 */
public class RunnableJob
    implements Job
{
    /**
     * Key in the job data map under which the Runnable is supplied to the factory.
     */
    public static final String RUNNABLE_KEY = "runnable";

    private final Runnable mCommand;

    @AssistedInject
    RunnableJob(@Assisted final Runnable command) {
        mCommand = checkNotNull(command);
    }

    @Override
    public void execute(final JobExecutionContext context) {
        mCommand.run();
    }

    public interface RunnableJobFactory {
        /**
         * The JobMapKey annotation names the data map entry that fills this parameter when Quartz
         * creates the job.
         */
        RunnableJob newJob(@QuartzJobBinder.JobMapKey(RUNNABLE_KEY) Runnable runnable);
    }
}
