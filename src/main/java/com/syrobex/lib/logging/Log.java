package com.syrobex.lib.logging;

/**
 * This interface is the service provider requirements for the {@link DebugUtilities} class.
 */
public interface Log {

    /*
     * Print Methods.
     */

    boolean printTrace(String traceString);

    /**
     * The boolean return's meaning is left to each implementation; callers here ignore it.
     */
    boolean printWarning(String warningString);

    boolean printError(String errorString);

    boolean printDebug(String debugString);

    boolean printAlways(String alwaysString);

    void printException(String label, Throwable t);

    /*
     * ElapsedTime Methods.
     */

    void resetKeys(String label);

    /**
     * The key ties a later printElapsedTime or printElapsedTimeAndRemove call to this start.
     */
    void startTimer(String key, String label);

    boolean printElapsedTime(String key, String label);

    boolean printElapsedTimeAndRemove(String key, String label);
}
