/*
 * Thread name, thread id and process id as recording domains.
 */
package com.syrobex.lib.logging;

public enum DebugEventRecorderDomain implements DebugEventRecorderEventRecordingDomain {
    THREAD_NAME,
    THREAD_ID,
    PID
}
