package com.syrobex.lib.logging;

/**
 * Argument names for the thread lifecycle messages; only their names are used.
 */
public enum DebugEventRecorder$Domain implements DebugEventRecorder$EventRecordingDomain {
    THREAD_NAME,
    THREAD_ID,
    PID
}
