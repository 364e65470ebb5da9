/*
 * Creates a JobReschedulingHelper bound to one job's execution context.
 */
package com.syrobex.core.scheduling.lib;

import org.quartz.JobExecutionContext;

public interface JobReschedulingHelperFactory {

    JobReschedulingHelper newHelper(final JobExecutionContext executionContext);

}
