/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrobex.core.eventrecording.lib;

public class EventRecordingUtilities {

}
