/*
 * Runs a hierarchical state machine whose structure, a StateMachineSpec, is built from the
 * subclass in the constructor. init must be called once before any dispatch; it enters the initial
 * state and follows init substates downward. dispatch offers an event to the current state and
 * then to its ancestors, until one stops deferring to its parent. When a handler returns a
 * transition, the spec exits states and runs the transition chain, and initToSubstate then
 * descends to a leaf. Events dispatched from inside handlers are queued, and deferred events are
 * retried after the state changes.
 */
package com.syrobex.core.statemachine.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractStateMachine implements HierarchicalStateMachine {

   private final EventRecorder mRecorder;
   private final String mName;
   /**
    * Built once in the constructor; holds the state tree, the name lookup and the transition
    * logic.
    */
   private final StateMachineSpec mStateMachineSpec;

   /**
    * Flips to true once in init; dispatch refuses to run until it is set.
    */
   private final AtomicBoolean mStarted = new AtomicBoolean(false);
   /**
    * Scratch record shared by all events. Handlers fill it through transitionTo,
    * externalTransitionTo and initToState, the machine reads it after the handler returns, and
    * then it is cleared.
    */
   private final TransitionStatus mTransitionStatus = new TransitionStatus(null);
   /**
    * Deferred events, each tagged with the state that deferred it; an event is retried only once
    * the current state is a different node.
    */
   private final List<DeferredEvent> mDeferredEvents = Lists.newLinkedList();
   /**
    * FIFO of events dispatched while the reentry guard was set, for example from inside a handler
    * or an entry action.
    */
   private final List<Object> mReenteringEvents = Lists.newLinkedList();
   // Set while events are being processed; events dispatched meanwhile are queued
   private boolean mReentryGuard;

   /**
    * Current leaf state; volatile, so other threads calling getStateName or isInState see the
    * latest assigned node.
    */
   private volatile StateNode mState;
   /**
    * State whose handler is being tried. During dispatch it climbs from mState, and it is the
    * boundary that the transition exits up to.
    */
   private StateNode mTransitionSource;
   /**
    * Name of the state that initToSubstate is entering, reported by getStateName while that entry
    * runs; null at all other times.
    */
   private String mEntryStateName = null;

   /**
    * Builds the spec eagerly, so a subclass whose spec cannot be built fails here with
    * StateMachineBuildingException rather than later.
    */
   public AbstractStateMachine(String name, EventRecorder recorder) throws StateMachineBuildingException {
      mRecorder = recorder;
      mName = name;
      mStateMachineSpec = StateMachineSpecBuilder.get(this, mRecorder);
      mReentryGuard = false;
   }

   @Override
   public final String getName() {
      return mName;
   }

   @Override
   public final boolean isStarted() {
      return mStarted.get();
   }

   /**
    * Walks from the current state up the parent chain. Returns true if the named node is the
    * current state or any ancestor. Example: current A1 under A: isInState("A") is true, and
    * isInState("B") is false once the walk passes the root. An unknown name maps to null and also
    * returns false.
    */
   @Override
   public final boolean isInState(String stateName) {
      StateNode temp = mState;
      StateNode stateNodeToFind = mStateMachineSpec.getState(stateName);
      while (temp != stateNodeToFind) {
         temp = temp.getParent();
         if (temp == null) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final String getStateName() {
      // While a state is being entered, this reports the entering state's name even though mState
      // still holds the previous node.
      if (mEntryStateName != null) {
         return mEntryStateName;
      } else {
         return mState.getName();
      }
   }

   /**
    * Package-level setter for the override that getStateName reads.
    */
   void setEntryStateName(String stateName) {
      mEntryStateName = stateName;
   }

   /*
    * The stateMachine is considered ready when init call has been made, so all events must be dispatched after a call
    * to init.
    */
   @Override
   public final void init() {
      // compareAndSet makes any second call throw, even a call from another thread.
      if (!mStarted.compareAndSet(false, true)) {
         throw new IllegalStateException(getName() + "] Can only init once into a state-machine");
      }
      // Entry begins at the spec's initial state, while mState stays at the top state until a next
      // node is found.
      mTransitionSource = mStateMachineSpec.getInitialState();
      mState = mStateMachineSpec.getTopState();
      // With the guard on, a dispatch made from entry code is queued instead of running in the
      // middle of initialisation.
      mReentryGuard = true;
      StateNode it = mTransitionSource;
      while (it != null) {
         mTransitionStatus.setTargetStateName(mState.getName());
         it.enter(this);
         it = it.getInitState();
         if (it == null) {
            it = mTransitionStatus.getInitStateNode();
         }
         if (it != null) {
            mRecorder.tag(InfoGranularity.minutia).info("d0c9373c-375a-44b9-9264-ef0fcc69bc2b", "{1}] initTo {2}",
                  mRecorder.newArgument("name", mName), mRecorder.newArgument("state", it.getName()));
            mState = it;
         }
         // Cleared on every step, so an initToState choice applies to one level only.
         mTransitionStatus.clear();
      }
      mReentryGuard = false;
      // Only the first queued event is dispatched here; the dispatch loop then drains the rest of
      // the queue.
      if (!mReenteringEvents.isEmpty()) {
         dispatch(mReenteringEvents.remove(0));
      }
   }

   @Override
   public void signal(String signal) {
      dispatch(new Event(signal));
   }

   @Override
   public void signal(Signal signal) {
      dispatch(new Event(signal));
   }

   @Override
   public final void dispatch(Object eventObject) {
      // Throws IllegalStateException before init.
      Preconditions.checkState(mStarted.get(), getName() + " has not been initialized!");
      // A nested call only enqueues the event. The outer loop handles it after the current event,
      // so each event runs to completion before the next one starts.
      if (mReentryGuard) {
         mReenteringEvents.add(eventObject);
         return;
      }
      mReentryGuard = true;
      // The loop runs until no event is left to handle.
      while (eventObject != null) {
         mTransitionSource = mState;
         EventStatus status = mTransitionSource.invoke(this, eventObject);
         // DEFER_TO_PARENT makes the machine retry the event on the parent state. When the loop
         // ends, mTransitionSource is the state that handled the event.
         while (ReturnStatus.DEFER_TO_PARENT == status) {
            mTransitionSource = mTransitionSource.getParent();
            status = mTransitionSource.invoke(this, eventObject);
         }
         // Exits from mState up to the handling state, runs the chain to the target, then descends
         // into init substates. The status is cleared so the next event starts fresh.
         if (status.isTransition()) {
            mState =
                  mStateMachineSpec.transitionTo(this, mState, mTransitionSource,
                        mTransitionStatus.getTargetStateName(), mTransitionStatus.isExternal());
            initToSubstate();
            mTransitionStatus.clear();
         } else if (ReturnStatus.DEFER_EVENT == status) {
            mDeferredEvents.add(new DeferredEvent(mState, eventObject));
         }
         eventObject = null;
         // Picks the first deferred event whose recorded state differs from the current one;
         // events deferred in the same state stay parked. Example: E is deferred in A; after a
         // transition to B, E is removed here and handled again in B on the next pass.
         for (Iterator<DeferredEvent> iter = mDeferredEvents.iterator(); iter.hasNext();) {
            DeferredEvent de = iter.next();
            if (mState == de.getStateNode()) {
               continue;
            }
            eventObject = de.getEvent();
            iter.remove();
            break;
         }
         // Queued nested dispatches run only when no deferred event is eligible, so eligible
         // deferred events go first.
         if ((eventObject == null) && !mReenteringEvents.isEmpty()) {
            eventObject = mReenteringEvents.remove(0);
         }
      }
      // Released only when neither queue has anything that can run.
      mReentryGuard = false;
   }

   /**
    * For a handler to return: records a local, non-external transition to the named state, which
    * dispatch reads after the handler returns. Each call overwrites the shared status, so only the
    * last call made in a handler counts.
    */
   protected final TransitionStatus transitionTo(String targetStateName) {
      mTransitionStatus.setIsExternal(false);
      mTransitionStatus.setTargetStateName(targetStateName);
      return mTransitionStatus;
   }

   /**
    * Like transitionTo, but flags the transition as external; the flag is passed on to the spec's
    * getTransitionChain.
    */
   protected final TransitionStatus externalTransitionTo(String targetStateName) {
      mTransitionStatus.setIsExternal(true);
      mTransitionStatus.setTargetStateName(targetStateName);
      return mTransitionStatus;
   }

   /**
    * Chooses an init substate from entry code; init and initToSubstate read the choice after that
    * code returns. An unknown name stores null, which counts as no choice.
    */
   protected final void initToState(String initStateName) {
      StateNode initStateNode = mStateMachineSpec.getState(initStateName);
      mTransitionStatus.setInitStateNode(initStateNode);
   }

   /**
    * Starts only from a choice already stored in the status, so with no choice the new state stays
    * current even if it declares an init state. Each step clears the choice, enters the node with
    * its name exposed through getStateName, and makes it current. The next node is a fresh
    * initToState choice, or else the node's static init state. The walk stops when there is no
    * next node or the next node is already current.
    */
   private void initToSubstate() {
      StateNode stateNode = mTransitionStatus.getInitStateNode();
      while ((stateNode != null) && (mState != stateNode)) {
         mTransitionStatus.setInitStateNode(null);
         mEntryStateName = stateNode.getName();
         stateNode.enter(this);
         mState = stateNode;
         stateNode = mTransitionStatus.getInitStateNode();
         if (stateNode == null) {
            stateNode = mState.getInitState();
         }
      }
      // Cleared so that getStateName falls back to mState.
      mEntryStateName = null;
   }
}
