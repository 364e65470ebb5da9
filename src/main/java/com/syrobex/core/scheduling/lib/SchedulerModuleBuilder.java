package com.syrobex.core.scheduling.lib;

import com.google.inject.BindingAnnotation;
import com.google.inject.Module;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This class is for creating a module to set up the Guice injector
 * for scheduler job classes in combination with the QuartzJobBinder
 * being used for binding those classes in a Guice injector.
 *
 */
public interface SchedulerModuleBuilder {
    /**
     * Sets the configuration structure from which to pull the
     * appropriate configuration values.
     *
     * @param config the configuration structure to use.
     * @return this
     */
    SchedulerModuleBuilder withConfig(CoreSchedulingStructures.SchedulerConfig config);

    /**
     * Specifies the annotation that the bound scheduler should have for easy retrieval.
     * Not specifying this means the Scheduler will be retrieved with just
     * {@code injector.getInstance(Scheduler.class)}, otherwise
     * {@code injector.getInstance(Key.get(Scheduler.class, annotation.class))}.
     *
     * @param annotation the annotation to apply to the Scheduler binding.
     * @return this
     */
    SchedulerModuleBuilder annotatedWith(Class<? extends Annotation> annotation);

    /**
     * Overrides default configuration setting to set the maximum allowable threads
     * the scheduler can use.
     * @param maxThreads the maximum allowable threads
     * @return this
     */
    SchedulerModuleBuilder withMaxThreads(int maxThreads);

    /**
     * Overrides default configuration setting to specify that any call
     * to close the scheduler (i.e. when the application shuts down) should
     * wait for all jobs to complete. Otherwise all jobs are stopped
     * immediately.
     *
     * @return this
     */
    SchedulerModuleBuilder waitForJobs();

    /**
     * Builds the module.
     *
     * @return a module configured with automatic closing of the scheduler when
     *         the application shuts down.
     */
    Module build();

    /**
     * Qualifier for the shared registry map from job keys to their JobFactory. QuartzJobBinderImpl
     * reads that map from the injector under this annotation and adds entries to it.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JobFactoryRegistry {
    }
}
