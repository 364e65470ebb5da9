/*
 * An emitter argument whose value is paired with an EventRecordingDomain instead of a name.
 */
package com.syrobex.core.eventrecording.lib;

public interface DomainValue<T> extends EmitterArgument<T> {

   EventRecordingDomain getDomain();
}
