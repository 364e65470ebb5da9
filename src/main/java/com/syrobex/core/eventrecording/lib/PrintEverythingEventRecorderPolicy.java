package com.syrobex.core.eventrecording.lib;

import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.common.eventrecording.lib.LogEventPolicy;

/**
 * An event recorder policy that prints everything.
 */
class PrintEverythingEventRecorderPolicy implements LogEventPolicy {

    /**
     * @return always {@code true}
     */
    @Override
    public boolean evaluateOutputPolicy(final int logLevelType, final Object[] event, final EventRecordingMdc recorderMdc) {
        // Accepts every event regardless of level, content or MDC.
        return true;
    }
}
