package com.syrobex.core.eventrecording.lib;

import com.syrobex.common.eventrecording.lib.EventTag;

/**
 * Severity tags for narrative events.
 */
public enum NarrativeType implements EventTag {
    error,
    info,
    warn

}
