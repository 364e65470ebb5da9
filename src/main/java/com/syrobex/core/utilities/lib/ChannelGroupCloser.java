package com.syrobex.core.utilities.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Closes one channel group; instances are created per group through ChannelGroupCloserFactory.
 */
public interface ChannelGroupCloser {

    /**
     * Waits at most the bound TimeoutValue, in TimeoutUnit, for the channels to close. Declares no
     * checked exception.
     */
    void close();

    /**
     * Binding annotation for how long a closer waits for the channels to close.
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
}
