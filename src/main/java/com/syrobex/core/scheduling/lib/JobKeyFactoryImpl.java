/*
 * Builds Quartz job and trigger keys whose name is the job type's simple name and whose group
 * encodes that type plus its source, service or database, so each combination gets its own group.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.db.lib.DatabaseJob;

import java.util.UUID;

import org.quartz.Job;
import org.quartz.JobKey;
import org.quartz.TriggerKey;

public class JobKeyFactoryImpl implements JobKeyFactory {

    @Override
    public JobKey jobKeyForService(final UUID source, final ServiceAtApplication service, final Class<?> jobType) {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(service);
        checkJobType(jobType);

        // Example: type Foo, source UUID u and service s at application a give the name Foo and
        // the group "Foo-of-u-for-s-at-a".
        final String group = String.format("%s-of-%s-for-%s-at-%s", jobType.getSimpleName(), source,
                service.getService(), service.getApplication());
        return JobKey.jobKey(jobType.getSimpleName(), group);
    }

    @Override
    public JobKey jobKeyForService(ServiceAtApplication service, Class<?> jobType) {
        Preconditions.checkNotNull(service);
        checkJobType(jobType);

        final String group = String.format("%s-for-%s-at-%s", jobType.getSimpleName(), service.getService(), service.getApplication());
        return JobKey.jobKey(jobType.getSimpleName(), group);
    }

    @Override
    public JobKey jobKeyForDbms(final UUID dbms, final Class<?> jobType) {
        Preconditions.checkNotNull(dbms);
        checkJobType(jobType);

        final String group = String.format("%s-for-%s", jobType.getSimpleName(), dbms);
        return JobKey.jobKey(jobType.getSimpleName(), group);
    }

    @Override
    public TriggerKey triggerKeyForJob(final JobKey jobKey) {
        // Keeps the job's name and prefixes its group, so job group g maps to trigger group
        // "trigger-for.g".
        final String group = "trigger-for." + jobKey.getGroup();
        return TriggerKey.triggerKey(jobKey.getName(), group);
    }

    /**
     * Accepts only subtypes of Job or DatabaseJob and throws IllegalArgumentException otherwise; a
     * null type fails with NullPointerException from isAssignableFrom.
     */
    private void checkJobType(final Class<?> jobType) {
        Preconditions.checkArgument(Job.class.isAssignableFrom(jobType) || DatabaseJob.class.isAssignableFrom(jobType));
    }


}
