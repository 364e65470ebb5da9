/*
 * Immutable pair of a deferred event and the state that deferred it. dispatch keeps the pair
 * parked until the current state is a different node.
 */
package com.syrobex.core.statemachine.lib;

public class DeferredEvent {

   private final StateNode mStateNode;
   private final Object mEvent;

   public DeferredEvent(StateNode stateNode, Object event) {
      mStateNode = stateNode;
      mEvent = event;
   }

   public StateNode getStateNode() {
      return mStateNode;
   }

   public Object getEvent() {
      return mEvent;
   }
}
