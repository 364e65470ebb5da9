/*
 * Turns logback logging events into human-readable YAML. The constructor registers one Represent
 * per class, and SnakeYAML checks this map by the object's exact class before any other handling.
 * A dump starts at RepresentEventAsMap, which builds an ordered map of the event. SnakeYAML then
 * represents each value in turn: the tag set goes to RepresentSet, the argument list goes through
 * RepresentList to RepresentEmitterArgument, and the throwable goes through
 * RepresentThrowableValue to stack frames and their packaging data. Each nested handler keeps the
 * outer representer only to call its node-building methods.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.spi.ClassPackagingData;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.core.eventrecording.lib.EventTag;
import com.syrobex.core.eventrecording.lib.NamedValue;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.core.eventrecording.lib.UnitValue;
import com.syrobex.common.eventrecording.lib.UnsafeRecordedObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

public class HumanReadableRepresenter extends Representer {

    public static final String DEFAULT_DOC_DELIMITER = "---";
    public static final String TIME_FIELD_LABEL = "time";
    public static final String TAGS_FIELD_LABEL = "tags";
    public static final String ATTRIBUTES_FIELD_LABEL = "value";
    public static final String EVENT_ID_FIELD_LABEL = "logEntryId";
    public static final String CONTEXT_ID_FIELD_LABEL = "executionContextId";
    public static final String TE_ID_FIELD_LABEL = "traceableEntityId";
    public static final String THROWABLE_FIELD_LABEL = "throwable";

    public static final String CAUSE_FIELD = "cause";
    public static final String STACK_TRACE_FIELD = "stackTrace";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS ZZZ";

    @Inject
    HumanReadableRepresenter(final EventRecordingMdc mdc) {
        // Because lookup is by exact class, every ArrayList and HashSet reaches the list and set
        // handlers below, whatever it holds, while UUID and EventClass come out as their toString
        // text.
        representers.put(UUID.class, new RepresentAsString(this));
        representers.put(ArrayList.class, new RepresentList(this));
        representers.put(HashSet.class, new RepresentSet(this));
        representers.put(StackTraceElementProxy.class, new RepresentStackTraceElement(this));
        representers.put(ClassPackagingData.class, new RepresentClassPackagingData(this));
        representers.put(LoggingEvent.class, new RepresentEventAsMap(this, mdc));
        representers.put(EventClass.class, new RepresentAsString(this));
        representers.put(EventTag.class, new RepresentEventTag(this));
        representers.put(DomainValueImpl.class, new RepresentEmitterArgument(this));
        representers.put(NamedValueImpl.class, new RepresentEmitterArgument(this));
        representers.put(ThrowableProxy.class, new RepresentThrowableValue(this));
        // RepresentEmitterArgument creates these wrappers to route unsafe values here.
        representers.put(UnsafeRecordedObjectWrapper.class, new RepresentUnsafeRecordedObject(this));
    }

    private static class RepresentAsString implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentAsString(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            // Serves UUID and EventClass, writing the value's toString as a plain string scalar.
            return mRepresenter.representScalar(Tag.STR, data.toString());
        }
    }

    private static class RepresentClassPackagingData implements Represent {

        private static final String VERSION_PREFIX = " v";
        private static final String UNKNOWN_JAR = "Unknown JAR";

        private final HumanReadableRepresenter mRepresenter;

        private RepresentClassPackagingData(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            ClassPackagingData packagingData = (ClassPackagingData) data;
            // When logback could not pin the jar exactly, the placeholder text replaces the
            // location. Otherwise the code location and version are joined, so location L and
            // version V give "L vV".
            if (!packagingData.isExact()) {
                return mRepresenter.representScalar(Tag.STR, UNKNOWN_JAR);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(packagingData.getCodeLocation()).append(VERSION_PREFIX).append(packagingData.getVersion());
            return mRepresenter.representScalar(Tag.STR, sb.toString());
        }
    }

    private static class RepresentEventAsMap implements Represent {

        private final SimpleDateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);
        private final HumanReadableRepresenter mRepresenter;
        private final EventRecordingMdc mMdc;

        private RepresentEventAsMap(final HumanReadableRepresenter representer,
                final EventRecordingMdc eventRecordingMdc) {
            mRepresenter = representer;
            mMdc = eventRecordingMdc;
        }

        @Override
        public Node representData(final Object data) {
            final ILoggingEvent event = (ILoggingEvent) data;
            // A linked map keeps insertion order, so keys are written as time, tags, the event
            // class, value, logEntryId, executionContextId, traceableEntityId and, when present,
            // throwable.
            final Map<String, Object> entryMap = Maps.newLinkedHashMap();

            // The timestamp is milliseconds since the epoch, formatted with DATE_FORMAT in the JVM
            // default time zone; the zone appears as a numeric offset.
            entryMap.put(TIME_FIELD_LABEL, mDateFormat.format(event.getTimeStamp()));
            entryMap.put(TAGS_FIELD_LABEL, LoggingEventArgumentHelper.getTags(event));
            // The event class is the key and the raw message is its value; if the helper returns
            // null, String.valueOf makes the key "null".
            entryMap.put(String.valueOf(LoggingEventArgumentHelper.getEventClass(event)), event.getMessage());
            entryMap.put(ATTRIBUTES_FIELD_LABEL, LoggingEventArgumentHelper.getEmitterArguments(event));
            entryMap.put(EVENT_ID_FIELD_LABEL, LoggingEventArgumentHelper.getEventId(event));
            // Both ids are read from the MDC at the moment the event is represented, not from the
            // event itself, and getId is called on the execution context directly, so the MDC must
            // return one.
            entryMap.put(CONTEXT_ID_FIELD_LABEL, mMdc.getExecutionContext().getId());
            // A missing traceable entity still writes the key, with a null value.
            entryMap.put(TE_ID_FIELD_LABEL,
                    mMdc.getTraceableEntity() == null ? null : mMdc.getTraceableEntity().getId());

            if (event.getThrowableProxy() != null) {
                entryMap.put(THROWABLE_FIELD_LABEL, event.getThrowableProxy());
            }

            // Boolean.FALSE selects block style, so each field is written on its own line.
            return mRepresenter.representMapping(Tag.MAP, entryMap, Boolean.FALSE);
        }
    }

    private static class RepresentEventTag implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentEventTag(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            return mRepresenter.representScalar(Tag.SEQ, data.toString());
        }
    }

    private static class RepresentEmitterArgument implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentEmitterArgument(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            // An argument takes one of two shapes. An unsafe value becomes a one-entry map from
            // the name to a wrapper that is written as a literal block. Any other value becomes an
            // inline list that starts with the name.
            final EmitterArgument<?> emitterArgument = (EmitterArgument<?>) data;
            final String name = getName(emitterArgument);
            final Object value = emitterArgument.getValue();
            if (value instanceof UnsafeRecordedObject) {
                final Map<String, Object> unsafeObjectMap = Maps.newLinkedHashMap();
                UnsafeRecordedObject unsafeObject = (UnsafeRecordedObject) value;
                unsafeObjectMap.put(name, new UnsafeRecordedObjectWrapper(unsafeObject));
                return mRepresenter.representMapping(Tag.MAP, unsafeObjectMap, Boolean.FALSE);
            } else {
                final List<Object> argumentList = Lists.newArrayList();
                argumentList.add(name);
                // A unit value adds its number and its unit: a NamedValue "elapsed" holding 250
                // MILLISECONDS gives [elapsed, 250, MILLISECONDS]. A traceable entity adds its id
                // and class id as text.
                if (value instanceof UnitValue) {
                    final UnitValue<?> unitValue = (UnitValue<?>) value;
                    argumentList.add(Long.valueOf(unitValue.getValue()));
                    argumentList.add(String.valueOf(unitValue.getUnit()));
                } else if (value instanceof TraceableEntity) {
                    final TraceableEntity traceableEntity = (TraceableEntity) value;
                    argumentList.add(String.valueOf(traceableEntity.getId()));
                    argumentList.add(String.valueOf(traceableEntity.getClassId()));
                } else {
                    // Any other value is written as its String.valueOf text, so a null value
                    // appears as "null".
                    argumentList.add(String.valueOf(value));
                }
                return mRepresenter.representSequence(Tag.SEQ, argumentList, Boolean.TRUE);
            }
        }

        /**
         * Anything that is not a NamedValue is cast to DomainValue, so each argument must be one
         * of the two types. A DomainValue is named by the string form of its domain.
         */
        private static String getName(final EmitterArgument<?> argument) {
            if (argument instanceof NamedValue) {
                return ((NamedValue<?>) argument).getName();
            } else {
                return String.valueOf(((DomainValue<?>) argument).getDomain());
            }
        }
    }

    private static class RepresentList implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentList(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            // The element type is not checked; each element is represented by whichever handler
            // matches its own class.
            @SuppressWarnings("unchecked")
            final List<EmitterArgument<?>> argumentList = (List<EmitterArgument<?>>) data;
            final Map<Object, Object> attributeMap = Maps.newLinkedHashMap();
            // Keys are 1-based positions taken from indexOf, so [a, b] gives {1: a, 2: b}. indexOf
            // returns the first equal element, so an argument equal to an earlier one reuses that
            // key, replaces its value and leaves a single entry.
            for (Object argument : argumentList) {
                attributeMap.put(argumentList.indexOf(argument) + 1, argument);
            }
            return mRepresenter.representMapping(Tag.MAP, attributeMap, Boolean.FALSE);
        }
    }

    private static class RepresentSet implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentSet(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            @SuppressWarnings("unchecked")
            final Set<EventTag> eventTagSet = (Set<EventTag>) data;
            final List<String> valueList = Lists.newArrayList();
            // Each tag is stored as its toString text. HashSet iteration order is unspecified, so
            // the same tags may be listed in a different order from run to run.
            for (EventTag eventTag : eventTagSet) {
                valueList.add(eventTag.toString());
            }
            return mRepresenter.representSequence(Tag.SEQ, valueList, Boolean.TRUE);
        }
    }

    private static class RepresentThrowableValue implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentThrowableValue(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            final IThrowableProxy throwableValue = (IThrowableProxy) data;
            final Map<String, Object> throwableMap = Maps.newLinkedHashMap();
            // The exception class name is the first key, with the message as its value, or null
            // when there is none. The stack trace array follows and is emitted as a sequence, with
            // each frame handled by RepresentStackTraceElement.
            throwableMap.put(throwableValue.getClassName(), throwableValue.getMessage());
            throwableMap.put(STACK_TRACE_FIELD, throwableValue.getStackTraceElementProxyArray());
            // A cause is added only when present. A cause that is itself a ThrowableProxy comes
            // back to this handler, so the whole chain nests under successive cause keys.
            if (throwableValue.getCause() != null) {
                throwableMap.put(CAUSE_FIELD, throwableValue.getCause());
            }
            return mRepresenter.representMapping(Tag.MAP, throwableMap, Boolean.FALSE);
        }
    }

    private static class RepresentStackTraceElement implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentStackTraceElement(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            final StackTraceElementProxy stackTraceElementProxy = (StackTraceElementProxy) data;
            final StackTraceElement stackTraceElement = stackTraceElementProxy.getStackTraceElement();
            final Map<String, Object> stackTraceMap = Maps.newLinkedHashMap();
            // Each frame becomes a one-entry map from "class.method" to [file, line, packaging
            // data]. For example, method run in pkg.Worker at Worker.java:42 gives
            // {pkg.Worker.run: [Worker.java, 42, ...]}, and the packaging data is drawn by
            // RepresentClassPackagingData.
            stackTraceMap.put(
                    Joiner.on('.').join(stackTraceElement.getClassName(), stackTraceElement.getMethodName()),
                    new Object[] { stackTraceElement.getFileName(), stackTraceElement.getLineNumber(),
                            stackTraceElementProxy.getClassPackagingData() });
            return mRepresenter.representMapping(Tag.MAP, stackTraceMap, Boolean.FALSE);
        }
    }

    private static class RepresentUnsafeRecordedObject implements Represent {

        private final HumanReadableRepresenter mRepresenter;

        private RepresentUnsafeRecordedObject(final HumanReadableRepresenter representer) {
            mRepresenter = representer;
        }

        @Override
        public Node representData(final Object data) {
            final UnsafeRecordedObject unsafeObject = (UnsafeRecordedObject) data;
            // The '|' style writes the rendered text as a literal block, so its line breaks are
            // kept as written.
            return mRepresenter.representScalar(Tag.STR, unsafeObject.render(), '|');
        }
    }
}
