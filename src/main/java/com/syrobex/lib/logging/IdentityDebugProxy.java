/*
 * Forwards each DebugProxy call to the Debug instance given to the constructor, which getDebug
 * returns unchanged. Errors with a throwable go to Debug.printException. Every other level turns
 * the throwable into stack-trace text through getMessage and passes the combined string to the
 * matching Debug print method.
 */
package com.syrobex.lib.logging;

/**
 * This is an implementation of {@link DebugProxy} which acts as proxy for the {@link Debug} object.
 */
public class IdentityDebugProxy implements DebugProxy {

    /*
     * Data Members.
     */

    private final Debug mDebug;

    public IdentityDebugProxy(final Debug debug) {
        mDebug = debug;
    }

    /*
     * Implementation of DebugProxy.
     */

    public void printError(final String errorString, final Throwable t) {
        // Only errors hand the throwable itself to Debug; with no throwable a plain printError is
        // used instead.
        if (t == null) {
            mDebug.printError(errorString);
        } else {
            mDebug.printException(errorString, t);
        }
    }

    public void printWarning(final String warningString, final Throwable t) {
        mDebug.printWarning(getMessage(warningString, "WARNING", t));
    }

    public void printDebug(final String debugString, final Throwable t) {
        mDebug.printDebug(getMessage(debugString, "DEBUG", t));
    }

    public void printAlways(final String alwaysString, final Throwable t) {
        mDebug.printAlways(getMessage(alwaysString, "ALWAYS", t));
    }

    public void printTrace(final String traceString, final Throwable t) {
        mDebug.printTrace(getMessage(traceString, "TRACE", t));
    }

    public Debug getDebug() {
        return mDebug;
    }

    public void print(final String level, final String label, final Throwable t) {
        // The caller's level string is used twice: as the Debug level and inside the stack-trace
        // header.
        mDebug.print(level, getMessage(label, level, t));
    }

    /*
     * Static Helpers.
     */

    private static String getMessage(final String label, final String level, final Throwable t) {
        // With no throwable the label comes back unchanged, so the output matches a call without
        // one.
        if (t == null) {
            return label;
        }
        // For example, label "x" at level "WARNING" gives "x", then a line "Stack trace from
        // previous (WARNING):", then the stack trace text.
        return label + "\nStack trace from previous (" + level + "):\n" + Debug.getStackTrace(t);
    }
}
