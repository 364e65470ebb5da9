/*
 * Action tied to a state node; its invoke does nothing, so only getState is meaningful.
 */
package com.syrobex.core.statemachine.lib;

public class StateAction implements Action {

   private final StateNode mState;

   StateAction(StateNode stateNode) {
      mState = stateNode;
   }

   @Override
   public void invoke(AbstractStateMachine machine) {
   }

   @Override
   public StateNode getState() {
      return mState;
   }
}
