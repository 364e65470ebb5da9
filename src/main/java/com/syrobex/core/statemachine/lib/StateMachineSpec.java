/*
 * Immutable description of one machine: the top state, the initial state, a name-to-node map and
 * listener bindings. AbstractStateMachine reads the initial and top states in init, resolves names
 * with getState, and calls transitionTo for each transition. A transition first logs the move and
 * exits from the current state up to the handling source. It then runs the source's transition
 * chain, building the chain first when it cannot yet execute.
 */
package com.syrobex.core.statemachine.lib;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

final class StateMachineSpec {

   private final EventRecorder mRecorder;

   private final List<Listener> mAddListenerMethods;
   private final StateNode mInitialState;
   private final StateNode mTopState;
   private final Map<String, StateNode> mStates;

   StateMachineSpec(StateNode topState, StateNode initialState, List<Listener> addHandlerMethods,
         Map<String, StateNode> states, EventRecorder recorder) {
      mTopState = topState;
      mInitialState = initialState;
      // These asserts are checked only when assertions are enabled.
      assert (mInitialState != null) : "InitialState is null";
      assert (mTopState != null) : "Top state is null";
      // Immutable snapshots, so later changes to the caller's map or list have no effect here;
      // ImmutableMap.copyOf rejects null keys and null values.
      mStates = ImmutableMap.copyOf(states);
      mAddListenerMethods = ImmutableList.copyOf(addHandlerMethods);

      mRecorder = recorder;
   }

   /**
    * Calls each listener binding on the machine in list order; the first reflection failure stops
    * the remaining bindings.
    */
   void addListeners(HierarchicalStateMachine machine) throws IllegalArgumentException, IllegalAccessException,
         InvocationTargetException {
      for (Listener item : mAddListenerMethods) {
         item.invoke(machine);
      }
   }

   StateNode getInitialState() {
      return mInitialState;
   }

   StateNode getTopState() {
      return mTopState;
   }

   /**
    * Returns null for an unknown name.
    */
   StateNode getState(String stateName) {
      return mStates.get(stateName);
   }

   /**
    * Returns the node that becomes current. The current state is exited up to source before the
    * chain runs, so exit behaviour happens before any transition-chain action.
    */
   StateNode transitionTo(AbstractStateMachine machine, StateNode currentState, StateNode source,
         String targetStateName, boolean external) {
      assert getState(targetStateName) != null : "The name passed in is not of a state handler belonging to this HierarchicalStateMachine.";
      mRecorder.tag(InfoGranularity.minutia).info("edf4a733-cff8-47d2-a85b-4d133cc030e7", "{1}] {2} --> {3}",
            mRecorder.newArgument("name", machine.getName()), mRecorder.newArgument("fromState", currentState.getName()),
            mRecorder.newArgument("toState", targetStateName));
      currentState.exitTo(machine, source);
      return executeTransition(machine, targetStateName, source, external);
   }

   /**
    * Reuses the source's chain for this target when it can execute. Otherwise it builds the chain
    * from the top state, the target node and the source, then runs it.
    */
   private final StateNode executeTransition(AbstractStateMachine machine, String targetStateName, StateNode source,
         boolean external) {
      TransitionChain transitionChain = source.getTransitionChain(targetStateName, external);
      if (transitionChain.canExecute()) {
         return transitionChain.execute(machine);
      }
      // The target name is looked up only on the build path.
      StateNode targetStateNode = mStates.get(targetStateName);
      assert targetStateNode != null : "The target state of this transition must be non-null";
      return transitionChain.buildAndExecute(machine, getTopState(), targetStateNode, source, external);
   }
}
