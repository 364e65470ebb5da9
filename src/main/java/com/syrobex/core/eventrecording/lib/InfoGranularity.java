/*
 * Event tag with a single constant, minutia, which the state machine attaches to its transition
 * logs.
 */
package com.syrobex.core.eventrecording.lib;

public enum InfoGranularity implements EventTag {

   minutia;
}
