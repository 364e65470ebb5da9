/*
 * Action whose invoke runs the wrapped state node's entry behaviour and whose getState reports
 * that node.
 */
package com.syrobex.core.statemachine.lib;

public class EntryAction implements Action {

   private final StateNode mState;

   EntryAction(StateNode stateNode) {
      mState = stateNode;
   }

   @Override
   public void invoke(AbstractStateMachine machine) {
      mState.enter(machine);
   }

   @Override
   public StateNode getState() {
      return mState;
   }
}
