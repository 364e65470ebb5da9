/*
 * Lists the narrative severities that can be attached to events as tags.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.EventTag;

public enum NarrativeType implements EventTag {
    error,
    info,
    warn

}
