/*
 * Lists the kinds of recorded events and builds two lookup sets once, at class load: one holding
 * every constant, and one holding every constant's name followed by ": ".
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

public enum EventClass {
    abandonTraceableEntity, emitApplicationStart, emitApplicationStop, emitExecutionContextStart, emitExecutionContextEnd, emitRemoteCommandCreate,
    registerRemoteCommandCreate, emitRemoteCommandService, serviceRemoteCommand, narrative, serviceNewTraceableEntity,
    serviceTraceableEntity;

    private static final String FIELD_VALUE_SEPARATOR = ": ";

    public static final Set<String> EVENT_CLASS_NAMES;

    public static final Set<EventClass> EVENT_CLASSES = EnumSet.allOf(EventClass.class);

    static {
        // A TreeSet keeps the prefixes in natural string order; narrative, for example, is stored
        // as "narrative: ".
        EVENT_CLASS_NAMES = Sets.newTreeSet();
        for (final EventClass eventClass : EnumSet.allOf(EventClass.class)) {
            EVENT_CLASS_NAMES.add(eventClass.toString() + FIELD_VALUE_SEPARATOR);
        }
    }
}
