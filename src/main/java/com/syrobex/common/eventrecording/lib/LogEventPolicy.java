package com.syrobex.common.eventrecording.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Decides whether a log event is output.
 */
public interface LogEventPolicy {

    /**
     * Binding annotation for the predicate telling the blacklisted log entry ids.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface LogEntryIdBlacklist {}

    /**
     * @param logEvent the event's arguments: [0] its event class, [1] its log entry id
     */
    boolean evaluateOutputPolicy(int logLevel, Object[] logEvent, EventRecordingMdc recorderMdc);
}
