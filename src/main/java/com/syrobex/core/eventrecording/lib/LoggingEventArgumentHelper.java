/*
 * Defines a fixed four-slot layout for a logback event's argument array, and builds or reads
 * arrays in that layout. prepareEvent puts the event class in slot 0, a UUID parsed from the
 * semantic id in slot 1, the tag set in slot 2 and the emitter argument array in slot 3. The
 * getters cast the same slots back, either from a raw array or from
 * ILoggingEvent.getArgumentArray(). Producers and readers must agree on these index constants.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.google.common.collect.Lists;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.core.eventrecording.lib.EventTag;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LoggingEventArgumentHelper {
    public static final int EVENT_CLASS_INDEX = 0;
    public static final int SEMANTIC_UUID_INDEX = 1;
    public static final int EVENT_TAGS_INDEX = 2;
    public static final int EVENT_ARGS_INDEX = 3;


    public static Set<EventTag> getTags(final ILoggingEvent event) {
        return getTags(event.getArgumentArray());
    }

    public static Set<EventTag> getTags(final Object[] eventArgumentArray) {
        // At runtime only the Set type is checked; the element type is unchecked, so a wrong
        // element type shows up only where an element is used as an EventTag.
        return (Set<EventTag>) eventArgumentArray[EVENT_TAGS_INDEX];
    }

    public static UUID getEventId(final ILoggingEvent event) {
        return getEventId(event.getArgumentArray());
    }

    public static UUID getEventId(final Object[] eventArgumentArray) {
        return (UUID)eventArgumentArray[SEMANTIC_UUID_INDEX];
    }

    public static EventClass getEventClass(final ILoggingEvent event) {
        return getEventClass(event.getArgumentArray());
    }

    public static EventClass getEventClass(final Object [] eventArgumentArray) {
        return (EventClass)eventArgumentArray[EVENT_CLASS_INDEX];
    }

    public static List<EmitterArgument<?>> getEmitterArguments(final ILoggingEvent event) {
        return getEmitterArguments(event.getArgumentArray());
    }

    public static List<EmitterArgument<?>> getEmitterArguments(final Object[] eventArgumentArray) {
        // Copies the stored array into a new ArrayList, so changing the returned list does not
        // alter the event; slot 3 must hold an EmitterArgument array, as prepareEvent stores its
        // varargs there.
        return Lists.newArrayList(((EmitterArgument<?>[])eventArgumentArray[EVENT_ARGS_INDEX]));
    }

    public static Object[] prepareEvent(final String semanticUid, final EventClass eventClass, final Set<EventTag> eventTags,
            final EmitterArgument<?>... eventArguments) {
        final Object[] preparedEventArray = new Object[4];
        preparedEventArray[EVENT_CLASS_INDEX] = eventClass;
        // UUID.fromString throws IllegalArgumentException when semanticUid is not in UUID string
        // form.
        preparedEventArray[SEMANTIC_UUID_INDEX] = UUID.fromString(semanticUid);
        preparedEventArray[EVENT_TAGS_INDEX] = eventTags;
        preparedEventArray[EVENT_ARGS_INDEX] = eventArguments;
        return preparedEventArray;
    }
}
