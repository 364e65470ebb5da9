package com.syrobex.core.metrics.lib;

import com.google.inject.Injector;
import com.syrobex.core.scheduling.lib.QuartzJobBinder;
import com.syrobex.core.utilities.lib.BindingRegistrar;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.quartz.SchedulerException;

/**
 * This abstraction allows programmers to add performance monitoring capabilities
 * to their applications without having to manually re-write very similar code every time.
 */
public interface MetricHelper extends BindingRegistrar {


    /**
     * Registers the job information to support metric helper capabilities.
     * Must be called once, before {@link #scheduleJobs(Injector)}.
     */
    void registerInQuartzJobBinder(QuartzJobBinder jobBinder);

    /**
     * Builds the jobs that support monitoring and schedules them.
     */
    void scheduleJobs(Injector injector) throws SchedulerException;


    /**
     * @return Returns a mapping between the scheduler annotation to a corresponding instance of {@link LoadAverageProvider}.
     */
    Map<Class<? extends Annotation>, LoadAverageProvider> getLoadAverageProvider(Injector injector);

}
