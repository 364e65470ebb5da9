package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * A @link Job @link org.quartz.spi.JobFactory which internally uses a @link Provider
 * to provide an instance of a job.
 */
class ProviderJobFactory<T extends Job> implements JobFactory {

    /**
     * Each firing asks the provider for a job instance, so scoping follows the injector binding.
     */
    private final Provider<T> mJob;

    @Inject
    ProviderJobFactory( final Provider<T> job ) {
        mJob = Preconditions.checkNotNull( job );
    }

    @Override
    public T newJob( final TriggerFiredBundle bundle, final Scheduler scheduler ) {
        return mJob.get();
    }
}
