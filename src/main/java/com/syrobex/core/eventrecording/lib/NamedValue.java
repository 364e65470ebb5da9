/*
 * Emitter argument that carries a string name alongside its value.
 */
package com.syrobex.core.eventrecording.lib;

public interface NamedValue<T> extends EmitterArgument<T> {

   String getName();
}
