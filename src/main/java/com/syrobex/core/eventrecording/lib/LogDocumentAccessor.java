package com.syrobex.core.eventrecording.lib;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * A helper for the field access of log document.
 */
public class LogDocumentAccessor {

    /**
     * Convenience class for the throwable section of a log document.
     */
    public static final class ThrowableAccessor {
        private final Map<String, Object> mThrowable;
        private final String mExceptionType;

        /**
         * Constructs a throwable accessor.
         * 
         * @param throwable
         *            the throwable
         */
        public ThrowableAccessor(Map<String, Object> throwable) {
            mThrowable = throwable;
            Map<String, Object> copy = Maps.newHashMap(throwable);
            copy.remove("stackTrace");
            copy.remove("cause");
            // The exception type is taken as whichever key remains after removing "stackTrace" and
            // "cause"; an empty remainder throws NoSuchElementException, and with several
            // remaining keys the choice follows HashMap iteration order.
            mExceptionType = copy.keySet().iterator().next();
        }

        /**
         * @return the type of the exception
         */
        public String getExceptionType() {
            return mExceptionType;
        }

        /**
         * @return the message associated to the exception
         */
        public String getMessage() {
            return (String) mThrowable.get(mExceptionType);
        }

        /**
         * @return the stack trace associated to the exception
         */
        public List<Map<String, Object>> getStackTrace() {
            return LogDocumentAccessor.cast(mThrowable.get("stackTrace"));
        }

        /**
         * @return the cause associated to the exception
         */
        public ThrowableAccessor getCause() {
            // A missing "cause" yields null, which ends a walk down the cause chain.
            Map<String, Object> cause = cast(mThrowable.get("cause"));
            if (cause == null) {
                return null;
            } else {
                return new ThrowableAccessor(cause);
            }
        }
    }

    /**
     * Convenience to access a stack trace of a log document.
     */
    public static final class StackTraceAccessor {
        private final String mMethodName;
        private final List<Object> mTraceDetails;

        /**
         * Construct a stack trace accessor from a stack trace map that contains one entry. The map key is the name of
         * the method and the value is the list [filename, line number].
         * 
         * @param stackTraceEntry
         *            the stack trace entry
         */
        public StackTraceAccessor(Map<String, Object> stackTraceEntry) {
            if (stackTraceEntry == null || stackTraceEntry.isEmpty()) {
                mMethodName = null;
                mTraceDetails = Lists.newArrayList();
            } else {
                // Only the first entry is read; the map is expected to hold a single method-name
                // key.
                Map.Entry<String, Object> entry = stackTraceEntry.entrySet().iterator().next();
                mMethodName = entry.getKey();
                mTraceDetails = LogDocumentAccessor.cast(entry.getValue());
            }
        }

        /**
         * @return the method name
         */
        public String getMethodName() {
            return mMethodName;
        }

        /**
         * @return the file name
         */
        public String getFileName() {
            if (mTraceDetails.isEmpty()) {
                return null;
            } else {
                return (String) mTraceDetails.get(FILE_NAME_INDEX);
            }
        }

        /**
         * @return the line number
         */
        public Integer getLineNumber() {
            // A details list holding only the file name yields a null line number instead of an
            // index error.
            if (mTraceDetails.size() <= LINE_NUMBER_INDEX) {
                return null;
            } else {
                return (Integer) mTraceDetails.get(LINE_NUMBER_INDEX);
            }
        }
    }

    private static final int DOMAIN_INDEX = 0;
    private static final int VALUE_INDEX = 1;
    private static final int UNIT_INDEX = 2;

    private static final int FILE_NAME_INDEX = 0;
    private static final int LINE_NUMBER_INDEX = 1;

    private final Map<String, Object> mDocument;

    /**
     * Constructs the log document accessor.
     * 
     * @param document
     *            the log document to access
     */
    public LogDocumentAccessor(Object document) {
        mDocument = cast(document);
    }

    /**
     * @return the time of this log document
     */
    public String getTime() {
        return (String) mDocument.get("time");
    }

    /**
     * @return the tags associated to this log document
     */
    public List<String> getTags() {
        return cast(mDocument.get("tags"));
    }

    /**
     * @return the narrative type for this log document
     */
    public Optional<EventClass> getNarrativeType() {
        // The first class in EVENT_CLASSES whose name appears as a key wins, so the order of that
        // list decides between documents carrying several narrative keys.
        for (EventClass eventClass : EventClass.EVENT_CLASSES) {
            if (mDocument.containsKey(eventClass.toString())) {
                return Optional.of(eventClass);
            }
        }
        return Optional.absent();
    }

    /**
     * @return the narrative for this log document
     */
    public String getNarrative() {
        Optional<EventClass> narrativeClass = getNarrativeType();
        if (narrativeClass.isPresent()) {
            return (String) mDocument.get(narrativeClass.get().toString());
        } else {
            return "";
        }
    }

    /**
     * @return the unique identifier for this log document
     */
    public String getLogEntryId() {
        return (String) mDocument.get("logEntryId");
    }

    /**
     * @return the execution context identifier of this log document
     */
    public String getExecutionContextId() {
        return (String) mDocument.get("executionContextId");
    }

    /**
     * @return the traceable entity identifier of this log document
     */
    public String getTraceableEntityId() {
        String traceableEntity = (String) mDocument.get("traceableEntityId");
        // The literal string "null" is treated the same as an absent identifier.
        if ("null".equals(traceableEntity)) {
            return null;
        }
        return traceableEntity;
    }

    /**
     * @return the throwable for this log document
     */
    public Map<String, Object> getThrowable() {
        return cast(mDocument.get("throwable"));
    }

    /**
     * @param argument
     *            the argument index
     * @return the domain of the argument
     */
    public String getArgumentDomain(int argument) {
        // The "value" map is keyed by Integer, so the int argument is boxed to match; a document
        // without "value" throws NullPointerException here.
        List<Object> values = getValues().get(argument);
        if (values == null) {
            return null;
        } else if (values.isEmpty()) {
            return null;
        } else {
            return values.get(DOMAIN_INDEX).toString();
        }
    }

    /**
     * @param argument
     *            the argument index
     * @return the value of the argument
     */
    public String getArgumentValue(int argument) {
        List<Object> values = getValues().get(argument);
        if (values == null) {
            return null;
        } else if (values.size() <= VALUE_INDEX) {
            return null;
        } else {
            return values.get(VALUE_INDEX).toString();
        }
    }

    /**
     * @param argument
     *            the argument index
     * @return the unit of the argument
     */
    public String getArgumentUnit(int argument) {
        List<Object> values = getValues().get(argument);
        if (values == null) {
            return null;
        } else if (values.size() <= UNIT_INDEX) {
            return null;
        } else {
            return values.get(UNIT_INDEX).toString();
        }
    }

    private Map<Integer, List<Object>> getValues() {
        return cast(mDocument.get("value"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
