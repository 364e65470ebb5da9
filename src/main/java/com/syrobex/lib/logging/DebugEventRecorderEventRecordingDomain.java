/*
 * Marker interface with no methods, implemented by DebugEventRecorderDomain.
 */
package com.syrobex.lib.logging;

public interface DebugEventRecorderEventRecordingDomain {
}
