package com.syrobex.core.scheduling.lib;

import com.syrobex.common.utilities.lib.ServiceAtApplication;

import java.util.UUID;

import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 *
 * Helper for creating JobKeys for common job patterns
 */
public interface JobKeyFactory {

    /**
     *
     * Create a JobKey for a regular Job type
     *
     * @param source the job's source
     * @param service the job's service at application
     * @param jobType the job's type (Job or DatabaseJob)
     * @return the request JobKey
     */
    JobKey jobKeyForService(final UUID source, final ServiceAtApplication service, final Class<?> jobType);
    
    /**
     * 
     * Create a JobKey for a regular Job type
     * 
     * @param service the job's service at application
     * @param jobType the job's type (Job or DatabaseJob)
     * @return the request JobKey
     */
    JobKey jobKeyForService(final ServiceAtApplication service, final Class<?> jobType);

    /**
     * Create a JobKey for a job associated to a database
     *
     * @param dbms the database the job is associated to
     * @param jobType the job's type (Job or DatabaseJob)
     * @return the requested JobKey
     */
    JobKey jobKeyForDbms(final UUID dbms, final Class<?> jobType);

    /**
     *
     * Create a TriggerKey for the same kind of job that uses the provided JobKey
     *
     * @param jobKey the jobKey whose type should be used to generate the TriggerKey
     * @return the requested TriggerKey
     */
    TriggerKey triggerKeyForJob(final JobKey jobKey);

}
