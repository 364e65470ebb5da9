package com.syrobex.core.statemachine.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.NamedValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * A state node is an individual node is a state machine. Each node belongs to a tree of state nodes and references its parent node. Nodes
 * will gather up method specification from their associated methods and map them to their triggering signals, including the entrySig and
 * exitSig.
 *
 */
class StateNode
{
   /**
    * Entry and exit are matched by identity in putMethod, so only these two instances set the
    * entry and exit methods.
    */
   static final Signal EntrySig = new Signal("EntrySig");
   static final Signal ExitSig = new Signal("ExitSig");

   private final EventRecorder mRecorder;

   private final String mName;
   private final StateNode mParent;
   /**
    * Depth from the root: top is 0, and each child is its parent's level plus 1.
    */
   private final int mLevel;

   private StateNode mInitState = null;

   private Method mEntryMethod = null;
   private Method mExitMethod = null;
   private final ConcurrentMap<Signal, Method> mStateSignalHandlers = Maps.newConcurrentMap();
   private final ConcurrentMap<Class<?>, Method> mStateEventHandlers = Maps.newConcurrentMap();

   private final ConcurrentMap<String, TransitionChain> mTransitionChainMap = Maps.newConcurrentMap();
   private final ConcurrentMap<String, TransitionChain> mExtTransitionChainMap = Maps.newConcurrentMap();

   // Signal names and event classes that are deferred in this state
   private final Set<Object> mDeferredEvents = new HashSet<Object>();

   private final ConcurrentMap<String, Method> mTransitionActions = Maps.newConcurrentMap();

   StateNode(String name, StateNode parent, EventRecorder recorder)
   {
      mRecorder = recorder;
      mName = name;
      mParent = parent;

      if (mParent == null)
      {
         mLevel = 0;
      }
      else
      {
         mLevel = mParent.getLevel() + 1;
      }
   }

   int getLevel()
   {
      return mLevel;
   }

   /**
    * Strings are kept as signal names; any other object is kept as its Class, or as itself if it
    * is already a Class.
    */
   void addDeferredEvent(Object sig)
   {
      if (sig instanceof String)
      {
         String signal = sig.toString();
         mDeferredEvents.add(signal);
      }
      else
      {
         mDeferredEvents.add(sig instanceof Class ? sig : sig.getClass());
      }
   }

   private boolean isDeferredEvent(Object event)
   {
      if (event instanceof Event)
      {
         Event typedEvent = (Event)event;
         // Event instances are matched by signal name, anything else by exact runtime class, so
         // subclasses of a deferred class are not deferred.
         return mDeferredEvents.contains(typedEvent.getSignal().toString());
      }
      else
      {
         return mDeferredEvents.contains(event.getClass());
      }
   }

   /**
    * This method returns an ancestor who is at a given level. If the current node is already at the given level, then it will return
    * itself.
    * 
    * @param level
    * @return StateNode an ancestor state node who is at level 'level'
    */
   StateNode getAncestorAt(int level)
   {
      // Walks parents upward; the level must lie between 0 and this node's level, or the walk
      // would pass the root.
      assert level >= 0 && level <= getLevel();

      if (getLevel() == level)
      {
         return this;
      }

      StateNode result = getParent();
      while (result.getLevel() != level)
      {
         result = result.getParent();
      }

      return result;
   }

   void setInitState(StateNode initState, boolean isInitialState)
   {
      // Any state can init to its child, but initial states doesn't need to connect the parent
      Preconditions.checkState(isInitialState || initState.getParent() == this,
            "Cannot init to " + initState.getName() + " since " + getName() + " is not its parent.");
      mInitState = initState;
   }

   StateNode getInitState()
   {
      return mInitState;
   }

   String getName()
   {
      return mName;
   }

   StateNode getParent()
   {
      return mParent;
   }

   Method getMethod(Signal sig)
   {
      return mStateSignalHandlers.get(sig);
   }

   Method getMethod(Class<?> eventClass)
   {
      return mStateEventHandlers.get(eventClass);
   }

   void putMethod(Class<?> eventClass, Method method)
   {
      mStateEventHandlers.put(eventClass, method);
   }

   void putMethod(Signal sig, Method method)
   {
      mStateSignalHandlers.put(sig, method);

      if (EntrySig == sig)
      {
         mEntryMethod = method;
      }
      else if (ExitSig == sig)
      {
         mExitMethod = method;
      }
   }

   /**
    * Returns the transition chain between this node and the target, creating an empty one if none exists yet. Separate chains are kept
    * for internal and external transitions. See {@link TransitionChain} for details.
    * 
    * @param target
    * @param internal
    *           flag indicates whether the caller intends to use this chain for an ordinary versus an external transition
    * @return a valid transition chain; chain may be empty
    */
   TransitionChain getTransitionChain(String target, boolean internal)
   {
      assert target != null;
      ConcurrentMap<String, TransitionChain> chainMap = internal ? mTransitionChainMap : mExtTransitionChainMap;

      TransitionChain current = chainMap.get(target);
      if (current == null)
      {
         TransitionChain miss = new TransitionChain();
         // putIfAbsent keeps one chain per target when threads race; the loser adopts the winner's
         // chain.
         current = chainMap.putIfAbsent(target, miss);
         if (current == null)
         {
            current = miss;
         }
      }
      return current;
   }

   /**
    * Invokes method associated with signal.
    * 
    * @return EventStatus indicates how the state machine should respond.
    */
   EventStatus invoke(HierarchicalStateMachine stateMachine, Object event)
   {
      assert event != null;

      boolean eventIsEventClass = event instanceof Event;
      Object sigOrEventClass = eventIsEventClass ? ((Event)event).getSignal() : event.getClass();

      NamedValue nameArg = mRecorder.newArgument("name", stateMachine.getName());
      NamedValue receivingStateLog = mRecorder.newArgument("receiving state", stateMachine.getStateName());
      NamedValue actualClazz = mRecorder.newArgument("signal", sigOrEventClass instanceof Class
            ? ((Class<?>)sigOrEventClass).getSimpleName() : sigOrEventClass.toString());
      NamedValue handlingState = mRecorder.newArgument("handling state", getName());

      // Deferral is checked first, so a deferred event is never handled by this state even if it
      // has a handler.
      if (isDeferredEvent(event))
      {
         return ReturnStatus.DEFER_EVENT;
      }

      Method m = eventIsEventClass ? getMethod((Signal)sigOrEventClass) : getMethod((Class<?>)sigOrEventClass);

      if (m == null)
      {
         mRecorder.tag(InfoGranularity.minutia).info("de01ddaa-a163-4035-b44c-2c28a7f17e74", "{1}] {2} <-- {3}, {4} defer to parent", nameArg, receivingStateLog, actualClazz, handlingState);

         // With no handler, the event goes to the parent; at the root it is treated as handled and
         // dropped.
         return mParent == null ? ReturnStatus.HANDLED : ReturnStatus.DEFER_TO_PARENT;
      }

      mRecorder.tag(InfoGranularity.minutia)
            .info("124a9d91-9012-4678-b067-e1a7b846bbfd", "{1}] {2} <-- {3}, {4}", nameArg, receivingStateLog, actualClazz, mRecorder.newArgument("method", m.getName()));

      try
      {
         // The handler's return value is cast to EventStatus, so event handlers must return one.
         return (EventStatus)m.invoke(stateMachine, event);
      }
      catch (IllegalAccessException ex)
      {
         String sig = sigOrEventClass.toString();
         throw new IllegalStateException(getName() + "] event=" + sig + ", this exception is impossible to throw at this point.", ex);
      }
      catch (InvocationTargetException ex)
      {
         String sig = sigOrEventClass.toString();
         throw new IllegalStateException(getName() + "] event=" + sig + ", this exception is impossible to throw at this point.", ex);
      }
   }

   /**
    * Returns a list of states comprising a path from this node to the ancestor at level.
    * 
    * @param level
    *           identifies the end point of the path
    * @return a list of states
    */
   List<StateNode> pathTo(int level)
   {
      // The path starts with this node and stops before the ancestor at the given level, which is
      // not included.
      List<StateNode> result = new ArrayList<StateNode>();
      result.add(this);

      StateNode parent = getParent();
      while (parent != null && level != parent.getLevel())
      {
         result.add(parent);
         parent = parent.getParent();
      }

      return result;
   }

   /**
    * Invokes the "entry" method for this state, recording this state as the one being entered while the method runs.
    * 
    * @param machine
    */
   boolean enter(AbstractStateMachine machine)
   {
      try
      {
         machine.setEntryStateName(getName());
         return invoke(machine, getEntryMethod(), EntrySig);
      }
      finally
      {
         // Cleared in finally so a failing entry method does not leave a stale entering state
         // name.
         machine.setEntryStateName(null);
      }
   }

   /**
    * Invokes the "exit" method for this state, but does not perform the transition. It is meant to be called in conjunction with
    * {@link #enter(AbstractStateMachine) enter} or {@link #exitTo(AbstractStateMachine, StateNode) exitTo}.
    * 
    * @param machine
    */
   boolean exit(AbstractStateMachine machine)
   {
      return invoke(machine, getExitMethod(), ExitSig);
   }

   /**
    * Exits states from this one up through its parent nodes, but stops (without exiting) at the target.
    * 
    * @param machine
    * @param target
    */
   void exitTo(AbstractStateMachine machine, StateNode target)
   {
      StateNode current = this;
      // The target must be an ancestor of this node, or the walk runs past the root.
      while (current != target)
      {
         current.exit(machine);
         current = current.getParent();
         assert current != null;
      }
   }

   private final Method getEntryMethod()
   {
      return mEntryMethod;
   }

   private final Method getExitMethod()
   {
      return mExitMethod;
   }

   private boolean invoke(HierarchicalStateMachine stateMachine, Method m, Signal sig)
   {
      if (m == null)
      {
         // A state without an entry or exit method is skipped, and false reports that nothing ran.
         return false;
      }

      mRecorder.tag(InfoGranularity.minutia)
            .info("3e450b13-cc2a-4dbe-8e89-02f12357f72f", "{1}] {2} <-- {3}, {4}.{5}", mRecorder.newArgument("name", stateMachine.getName()), mRecorder.newArgument("receiving state", stateMachine.getStateName()), mRecorder.newArgument("signal", sig), mRecorder.newArgument("handling state", getName()), mRecorder.newArgument("method", m.getName()));

      try
      {
         m.invoke(stateMachine);
         return true;
      }
      catch (Exception ex)
      {
         // Any reflective failure, including one thrown by the handler itself, becomes an
         // IllegalStateException.
         throw new IllegalStateException("This exception is impossible to throw at this point.", ex);
      }
   }

   /**
    * Binds a transition action method to a target state name.
    * 
    * @param targetStateName
    * @param method
    */
   final void putTransitionAction(String targetStateName, Method method)
   {
      assert targetStateName != null;
      assert method != null;

      mTransitionActions.put(targetStateName, method);
   }

   final Method getTransitionAction(String targetStateName)
   {
      assert targetStateName != null;
      return mTransitionActions.get(targetStateName);
   }
}
