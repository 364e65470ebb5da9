/*
 * Handler results that never trigger a transition: defer to the parent state, handled, or defer
 * the event.
 */
package com.syrobex.core.statemachine.lib;

public enum ReturnStatus implements EventStatus {
   DEFER_TO_PARENT, HANDLED, DEFER_EVENT;

   @Override
   public boolean isTransition() {
      return false;
   }
}
