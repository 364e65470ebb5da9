/*
 * Receives formatted messages, each with an optional throwable, at one output level;
 * DebugEventRecorder sends its output through printError, printWarning, printDebug, printAlways or
 * printTrace.
 */
package com.syrobex.lib.logging;

public interface DebugProxy {
    void printError(final String errorNote, final Throwable exception);

    void printWarning(final String warningNote, final Throwable exception);

    void printDebug(final String debugNote, final Throwable exception);

    void printAlways(final String alwaysNote, final Throwable exception);

    void printTrace(final String traceNote, final Throwable exception);

    void print(final String flag, final String note, final Throwable exception);
}
