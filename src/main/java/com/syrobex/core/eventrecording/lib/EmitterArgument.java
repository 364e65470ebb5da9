/*
 * Base contract for recorder arguments, exposing one typed value through getValue.
 */
package com.syrobex.core.eventrecording.lib;

public interface EmitterArgument<T> {

   T getValue();
}
