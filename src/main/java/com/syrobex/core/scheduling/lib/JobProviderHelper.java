package com.syrobex.core.scheduling.lib;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.spi.TriggerFiredBundle;

/**
 *
 * A convenience class to be used by any JobProvider for conveniently accessing job information
 */
public class JobProviderHelper {

    private final TriggerFiredBundle mBundle;
    private final Scheduler mScheduler;

    /**
     * Package-private: only scheduling code builds helpers for a fired bundle.
     */
    JobProviderHelper(final TriggerFiredBundle bundle, final Scheduler scheduler) {
        this.mBundle = bundle;
        this.mScheduler = scheduler;
    }

    /**
     * Test whether the expected job class matches the current job class.
     *
     * @param expectedClass the expected job class
     * @return true if the current job class matches the expected job class
     */
    public boolean matchesJobClass(final Class<? extends Job> expectedClass) {
        // Exact class equality, so a subclass of expectedClass does not match.
        return expectedClass.equals(mBundle.getJobDetail().getJobClass());
    }

    /**
     * Get the Job's entire JobDataMap.
     *
     * @return the job's JobDataMap
     */
    public JobDataMap getMapFromJob() {
        return mBundle.getJobDetail().getJobDataMap();
    }

    /**
     * Get an entry from the Job's JobDataMap.
     *
     * If the entry is absent, this method returns null.
     *
     * - The compiler cannot infer the generic return type. As a result, it only infers the type parameter
     * - It may be necessary to break up the invocation and define the variable upfront, then invoke without passing
     *   any type parameter. This will make the compiler stop complaining.
     *
     * @param key the JobDataMap key to get the value from
     * @return the entry value, casted to the return type T. Returns null if the entry is absent.
     */
    public <T> T getFromJob(final Object key) {
        // The cast is unchecked; a wrong T fails only when the caller uses the value.
        return (T) getMapFromJob().get(key);
    }

    /**
     * Get the Trigger's entire JobDataMap.
     *
     * @return the job's JobDataMap
     */
    public JobDataMap getMapFromTrigger() {
        return mBundle.getTrigger().getJobDataMap();
    }

    /**
     * Get an entry from the Trigger's JobDataMap.
     *
     * If the entry is absent, this method returns null.
     *
     * - The compiler cannot infer the generic return type. As a result, it only infers the type parameter
     * - It may be necessary to break up the invocation and define the variable upfront, then invoke without passing
     *   any type parameter. This will make the compiler stop complaining.
     *
     * @param key the JobDataMap key whose value should be retrieved
     * @return the entry value, casted to the return type T. Returns null if the entry is absent.
     */
    public <T> T getFromTrigger(final Object key) {
        // Reads the trigger's map only, not a merge with the job's map.
        return (T) getMapFromTrigger().get(key);
    }

    /**
     *
     * @return the bundle that offers information about the job
     */
    public TriggerFiredBundle getBundle() {
        return mBundle;
    }

    /**
     *
     * @return the scheduler used to triggered the current execution
     */
    public Scheduler getScheduler() {
        return mScheduler;
    }

}
