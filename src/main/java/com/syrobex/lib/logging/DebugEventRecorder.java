/*
 * Adapts the event-recorder API to the Debug logging back end. Each call formats its template and
 * arguments into one line ending in the event identifier, then hands that line to a DebugProxy.
 * Errors and warnings go to their own proxy methods, while info goes to debug, always or trace
 * output according to a print type fixed at construction from the event tags. tag() makes a new
 * recorder over the same proxy with a new print type.
 */
package com.syrobex.lib.logging;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.EventTag;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.Set;

public class DebugEventRecorder extends AbstractEventRecorder {
    /**
     * A null debug is replaced by a default one that writes every key to stdout with thread ids
     * shown.
     */
    public DebugEventRecorder(final Debug debug, final EventTag... tags) {
        this(createDebugProxy(debug), tags);
    }

    public DebugEventRecorder(final DebugProxy proxy, final EventTag... tags) {
        mDebugProxy = Preconditions.checkNotNull(proxy);
        mPrintType = createPrintType(tags);
    }

    /**
     * Returns null when the proxy was supplied directly and is not an IdentityDebugProxy.
     */
    public Debug getDebug() {
        if (mDebugProxy instanceof IdentityDebugProxy) {
            return ((IdentityDebugProxy) mDebugProxy).getDebug();
        }

        return null;
    }

    @Override
    public EventRecorder tag(final EventTag... tags) {
        return new DebugEventRecorder(mDebugProxy, tags);
    }

    public void info(final String identifier, final String template, final EmitterArgument... arguments) {
        info(identifier, null, template, arguments);
    }

    public void info(final String identifier, final Throwable exception, final String template, final EmitterArgument... arguments) {
        info(format(identifier, template, arguments), exception);
    }

    public void error(final String identifier, final String template, final EmitterArgument... arguments) {
        error(identifier, null, template, arguments);
    }

    public void error(final String identifier, final Throwable exception, final String template, final EmitterArgument... arguments) {
        final String message = format(identifier, template, arguments);
        mDebugProxy.printError(message, exception);
    }

    public void warn(final String identifier, final String template, final EmitterArgument... arguments) {
        warn(identifier, null, template, arguments);
    }

    public void warn(final String identifier, final Throwable exception, final String template, final EmitterArgument... arguments) {
        mDebugProxy.printWarning(format(identifier, template, arguments), exception);
    }

    @Override
    public void emitExecutionContextStart() {
        info("3f66aee7-f880-4d9d-8fe0-bb88375bc411", "Thread {1} started (id {2}, pid {3})");
    }

    @Override
    public void emitExecutionContextEnd() {
        info("61928a0a-a854-4107-abd1-ba7283415a93", "Thread {1} is stopping (id {2}, pid {3})");
    }

    /**
     * Slot 0 holds an empty string, so template placeholders start at {1}. With arguments main, 1
     * and 4242, "Thread {1} started (id {2}, pid {3})" becomes "Thread main started (id 1, pid
     * 4242) <identifier>". Class values print as their simple name and null values print as NULL.
     */
    private static String format(final String identifier, final String template, final EmitterArgument... arguments) {
        final String[] formattedArguments = new String[arguments.length + 1];
        int index = 0;

        formattedArguments[index++] = "";

        for (final EmitterArgument argument : arguments) {
            Object value = argument.getValue();

            if (value instanceof Class<?>) {
                value = Class.class.cast(value).getSimpleName();
            }

            formattedArguments[index++] = (value == null) ? "NULL" : value.toString();
        }

        return MessageFormat.format(template, (Object[]) formattedArguments) + " <" + identifier + '>';
    }

    /**
     * The process id is the part of the runtime MXBean name before the first '@'; Integer.parseInt
     * throws NumberFormatException if that part is not a number. Arguments are passed as thread
     * name, thread id and pid, so they fill {1}, {2} and {3}.
     */
    private void info(final String identifier, final String template) {
        final String name = ManagementFactory.getRuntimeMXBean().getName();
        final int pid = Integer.parseInt(Splitter.on('@').split(name).iterator().next());

        final EmitterArgument tidArgument = newArgument(DebugEventRecorderDomain.THREAD_NAME.name(), Thread.currentThread().getName());
        final EmitterArgument threadInfoArgument = newArgument(DebugEventRecorderDomain.THREAD_ID.name(), Thread.currentThread().getId());
        final EmitterArgument pidArgument = newArgument(DebugEventRecorderDomain.PID.name(), pid);

        info(identifier, template, tidArgument, threadInfoArgument, pidArgument);
    }

    private void info(final String identifier, final Throwable exception) {
        // The first argument is already the formatted message; any print type other than DEBUG or
        // ALWAYS goes to trace output.
        switch (mPrintType) {
            case DEBUG:
                mDebugProxy.printDebug(identifier, exception);
                break;

            case ALWAYS:
                mDebugProxy.printAlways(identifier, exception);

                break;

            case OTHER:
            default:
                mDebugProxy.printTrace(identifier, exception);

                break;
        }
    }

    private static DebugProxy createDebugProxy(final Debug debug) {
        return new IdentityDebugProxy((debug != null) ? debug : createDefaultDebug());
    }

    private static Debug createDefaultDebug() {
        Debug debug = new Debug("Default DebugEventRecorder", "stdout", "ALL");

        debug.setPrintThreadId(true);

        return debug;
    }

    /**
     * Checks run in a fixed order, so minutia wins over ALWAYS: tags {ALWAYS, minutia} give DEBUG,
     * and when no tag matches the result is OTHER.
     */
    private static DebugEventRecorderPrintType createPrintType(final EventTag... tags) {
        final Set<EventTag> tagSet = Sets.newHashSet(tags);

        if (tagSet.contains(InfoGranularity.minutia)) {
            return DebugEventRecorderPrintType.DEBUG;
        }

        if (tagSet.contains(DebugEventRecorderPrintType.ALWAYS)) {
            return DebugEventRecorderPrintType.ALWAYS;
        }

        if (tagSet.contains(DebugEventRecorderPrintType.DEBUG)) {
            return DebugEventRecorderPrintType.DEBUG;
        }

        return DebugEventRecorderPrintType.OTHER;
    }

    private final DebugProxy mDebugProxy;
    private final DebugEventRecorderPrintType mPrintType;
}
