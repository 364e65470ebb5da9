/*
 * Event tags marking a recorded debug print as ALWAYS, DEBUG or OTHER.
 */
package com.syrobex.lib.logging;

import com.syrobex.core.eventrecording.lib.EventTag;

public enum DebugEventRecorderPrintType implements EventTag {
    ALWAYS,
    DEBUG,
    OTHER
}
