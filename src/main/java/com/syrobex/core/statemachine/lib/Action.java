/*
 * A step bound to one state node, run against a machine by invoke.
 */
package com.syrobex.core.statemachine.lib;

public interface Action {
   public void invoke(AbstractStateMachine machine);

   public StateNode getState();
}
