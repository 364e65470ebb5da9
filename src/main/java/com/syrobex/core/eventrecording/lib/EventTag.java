/*
 * Marker type for the tags accepted by EventRecorder.tag; it declares no methods.
 */
package com.syrobex.core.eventrecording.lib;

public interface EventTag {
}
