/*
 * Marker type for the domain of a DomainValue; it declares no methods.
 */
package com.syrobex.core.eventrecording.lib;

public interface EventRecordingDomain {

}
