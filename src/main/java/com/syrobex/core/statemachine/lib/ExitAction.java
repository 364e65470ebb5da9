/*
 * Counterpart of EntryAction: invoke runs the wrapped node's exit behaviour, and getState returns
 * that node.
 */
package com.syrobex.core.statemachine.lib;

/** Encapsulates an exit point in a state. */
public class ExitAction implements Action {

   private final StateNode mState;

   ExitAction(StateNode stateNode) {
      mState = stateNode;
   }

   @Override
   public void invoke(AbstractStateMachine machine) {
      mState.exit(machine);
   }

   @Override
   public StateNode getState() {
      return mState;
   }
}
