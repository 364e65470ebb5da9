/*
 * Result of an event handler; dispatch performs a transition only when isTransition returns true.
 */
package com.syrobex.core.statemachine.lib;

public interface EventStatus {

   boolean isTransition();
}
