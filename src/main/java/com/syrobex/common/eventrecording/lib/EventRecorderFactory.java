/*
 * Hands out an event recorder for the class that owns it.
 */
package com.syrobex.common.eventrecording.lib;

public interface EventRecorderFactory {

    EventRecorder newEventRecorder(Class<?> owner);
}
