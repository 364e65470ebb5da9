package com.syrobex.core.utilities.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Executor;

/**
 * Shuts down one executor; instances are created per executor through the nested factory, waiting
 * for its termination or not.
 */
public interface ExecutorCloser {

    /**
     * Whether this waits depends on the binding used to create the closer. With CloserWithTimeout
     * it waits up to TimeoutValue in TimeoutUnit; with AsyncCloser it returns without waiting for
     * termination.
     */
    void shutdown();

    /**
     * Binding annotation for how long a closer waits for the executor to terminate.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface TimeoutValue {}

    /**
     * Binding annotation for the unit of the closer's timeout.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface TimeoutUnit {}

    /**
     * Binding annotation for the closer that waits up to the timeout.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface CloserWithTimeout {}

    /**
     * Binding annotation for the closer that does not wait.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface AsyncCloser {}

    /**
     * Both methods return ExecutorCloser. The annotation on each method selects the binding it
     * creates, so the two annotations must stay distinct.
     */
    interface ExecutorCloserFactory {

        @CloserWithTimeout
        ExecutorCloser newCloserWithTimeout(Executor executor, String name);

        @AsyncCloser
        ExecutorCloser newAsyncCloser(Executor executor, String name);
    }
}
