package com.syrobex.core.scheduling.lib;

import org.quartz.SchedulerException;

/**
 * Thrown when a job's factory fails to create the job.
 */
public class JobCreationException extends SchedulerException {

    private static final long serialVersionUID = -3624987016475138240L;

    /**
     * As a Quartz SchedulerException, it can be thrown from code that is declared to throw only
     * SchedulerException.
     */
    public JobCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
