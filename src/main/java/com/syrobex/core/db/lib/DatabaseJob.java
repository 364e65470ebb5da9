package com.syrobex.core.db.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * To be added to objects that allow other components to collect parameterized objects.
 *
 */
public interface DatabaseJob extends ConnectionContextParameterCollection {
    /**
     * Requests that the job be rescheduled after the given failure.
     */
    void reschedule(
            JobExecutionContext job,
            Exception cause)
            throws SchedulerException;

    /**
     * Annotation to inject an object that contains information about the database jobs scheduled for current thread.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface DatabaseJobInfoRegistry {}
}
