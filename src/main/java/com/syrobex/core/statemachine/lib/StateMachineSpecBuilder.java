/*
 * Builds a StateMachineSpec for a machine class by reflection and caches it per runtime class. The
 * build turns the class's @States declarations into a tree of StateNodes under a synthetic "top"
 * root and then links each init state. It then scans the class's declared methods and binds each
 * annotated one to a node as the initial state, the final state, a signal, event, entry or exit
 * handler, or a transition action. Handlers that name a producer also yield Listener entries. get
 * then registers those listeners on the given machine instance each time it is called, whether or
 * not the spec came from the cache.
 */
package com.syrobex.core.statemachine.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.Maps;
import com.syrobex.common.eventrecording.lib.EventRecorder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class StateMachineSpecBuilder
{
   /**
    * Keyed by the machine's runtime class, so each concrete subclass gets its own spec.
    */
   private static final Map<Class<?>, StateMachineSpec> STATE_MACHINE_SPECS = Maps.newConcurrentMap();

   /**
    * A cache miss builds the spec and stores it; any exception while building or while adding
    * listeners is rethrown as StateMachineBuildingException.
    */
   public static StateMachineSpec get(HierarchicalStateMachine machine, EventRecorder recorder)
   {
      Class<? extends HierarchicalStateMachine> machineClass = machine.getClass();
      StateMachineSpec spec = STATE_MACHINE_SPECS.get(machineClass);

      if (spec == null)
      {
         try
         {
            spec = buildStateMachineSpec(machineClass, recorder);
         }
         catch (Exception ex)
         {
            throw new StateMachineBuildingException("Failed when building state machine", ex);
         }

         // Reached only after a successful build, so a failed build is not cached and the next
         // call tries again.
         STATE_MACHINE_SPECS.put(machineClass, spec);
      }

      // Listeners are registered on every machine, whether the spec was just built or cached.
      try
      {
         spec.addListeners(machine);
      }
      catch (Exception ex)
      {
         throw new StateMachineBuildingException("Failed when building state machine", ex);
      }

      return spec;
   }

   /**
    * Builds the state machine tree structures and registers event handler methods
    * 
    * @param machineClass
    *            The class of the state machine
    * @throws StateMachineException
    */
   private static StateMachineSpec buildStateMachineSpec(Class<?> machineClass, EventRecorder recorder)
         throws StateMachineException
   {
      // States carries no @Inherited, so the annotation must sit on the concrete machine class
      // itself; a subclass without its own @States fails the next check.
      States annotation = machineClass.getAnnotation(States.class);
      checkNotNull(annotation, "Class must be annotated with States!");

      // All diplayable states must be defined in the @States annotation. The intial state is only seen implicitly via the
      // initial state method.
      Map<String, StateNode> stateNodes = new HashMap<String, StateNode>();
      // Synthetic root at level 0 with no parent; each declared state must name "top" or an
      // earlier declared state as its parent.
      StateNode top = new StateNode("top", null, recorder);
      stateNodes.put("top", top);

      State[] stateDefinitions = annotation.states();

      // An empty states array is rejected before any node is built.
      checkState(stateDefinitions.length > 0, "Class must contain at least one state");

      // Create state nodes and links based on "parent" declaration
      Map<String, String> initsToInit = new HashMap<String, String>();
      // Parents must appear before their children: {A parent top, B parent A} builds, but listing
      // B first fails with "Parent state has not been defined."
      for (State s : stateDefinitions)
      {
         buildStateNode(recorder, stateNodes, initsToInit, s);
      }

      // Link up init states defined via the "init" annotation attribute.
      for (Entry<String, String> init : initsToInit.entrySet())
      {
         // Init links are resolved only after every node exists, so a super-state may init to a
         // sub-state declared later in the array.
         String fromName = init.getKey();
         StateNode from = stateNodes.get(fromName);
         checkNotNull(from, fromName + " super-state was not found!");

         String toName = init.getValue();
         StateNode to = stateNodes.get(toName);
         checkNotNull(to, toName + " sub-state to init to not found!");

         // Passing false makes setInitState require that the target's parent is this super-state;
         // naming a grandchild fails.
         from.setInitState(to, false);
      }

      // Parse out the state annotated methods
      Method[] declaredMethods = machineClass.getDeclaredMethods();
      List<Listener> listeners = new LinkedList<Listener>();
      StateNode initialState = null;
      for (Method method : declaredMethods)
      {
         if (Modifier.isPrivate(method.getModifiers()))
         {
            // Private handlers are made accessible here so the later reflective invoke calls on
            // them can succeed.
            method.setAccessible(true);
         }

         InitialState initialState_Annotation = method.getAnnotation(InitialState.class);
         if (initialState_Annotation != null)
         {
            initialState = buildInitialState(recorder, top, stateNodes, method, initialState_Annotation);
         }

         FinalState finalState_Annotation = method.getAnnotation(FinalState.class);
         if (finalState_Annotation != null)
         {
            // Each later annotation block checks against every annotation handled before it, so
            // any pair of these annotations on one method is rejected.
            checkState(initialState_Annotation == null, "@FinalState cannot also be annotated with @InitialState");

            buildFinalState(recorder, top, stateNodes, method);
         }

         StateSignalHandler stateSignalHandler_Annotation = method.getAnnotation(StateSignalHandler.class);
         if (stateSignalHandler_Annotation != null)
         {
            buildStateSignalHandler(machineClass, stateNodes, listeners, method, initialState_Annotation,
                  finalState_Annotation, stateSignalHandler_Annotation);
         }

         StateEventHandler stateEventHandler_Annotation = method.getAnnotation(StateEventHandler.class);
         if (stateEventHandler_Annotation != null)
         {
            // These checks fail with IllegalStateException before the try block, so they are not
            // wrapped in StateMachineException.
            checkState(initialState_Annotation == null, "@StateEventHandler cannot also be annotated with @InitialState");
            checkState(finalState_Annotation == null, "@StateEventHandler cannot also be annotated with @FinalState");
            checkState(stateSignalHandler_Annotation == null,
                  "@StateEventHandler cannot also be annotated with @StateSignalHandler");

            try
            {
               // Failures inside, such as a wrong parameter count or a missing add...Listener
               // method, are rewrapped with the method name.
               buildStateEventHandler(machineClass, stateNodes, listeners, method, stateEventHandler_Annotation);
            }
            catch (Exception ex)
            {
               throw new StateMachineException("Building state machine specification failed while adding event handler for method "
                     + method.getName(), ex);
            }

         }

         // Parse out the entry method
         StateEntryHandler stateEntryHandler_Annotation = method.getAnnotation(StateEntryHandler.class);
         if (stateEntryHandler_Annotation != null)
         {
            checkState(initialState_Annotation == null, "@StateEntryHandler cannot also be annotated with @InitialState");
            checkState(finalState_Annotation == null, "@StateEntryHandler cannot also be annotated with @FinalState");
            checkState(stateSignalHandler_Annotation == null,
                  "@StateEntryHandler cannot also be annotated with @StateSignalHandler");
            checkState(stateEventHandler_Annotation == null,
                  "@StateEntryHandler cannot also be annotated with @StateEventHandler");

            // assertMethodSignature either returns true or throws, so this checkState never fails
            // on its own; entry handlers must take no parameters and return void.
            checkState(assertMethodSignature("StateEntryHandler", method));
            try
            {
               // The empty producer means no Listener is created; the method is filed under the
               // signal looked up by the entry signal's name.
               newSignalHandler(machineClass, stateEntryHandler_Annotation.state(), StateNode.EntrySig.toString(), "",
                     method, listeners, stateNodes);
            }
            catch (Exception ex)
            {
               throw new StateMachineException("Building state machine specification failed while adding signal handler "
                     + StateNode.EntrySig.toString(), ex);
            }
         }

         // Parse out the exit method
         StateExitHandler stateExitHandler_Annotation = method.getAnnotation(StateExitHandler.class);
         if (stateExitHandler_Annotation != null)
         {
            checkState(initialState_Annotation == null, "@StateExitHandler cannot also be annotated with @InitialState");
            checkState(finalState_Annotation == null, "@StateExitHandler cannot also be annotated with @FinalState");
            checkState(stateSignalHandler_Annotation == null,
                  "@StateExitHandler cannot also be annotated with @StateSignalHandler");
            checkState(stateEventHandler_Annotation == null,
                  "@StateExitHandler cannot also be annotated with @StateEventHandler");
            checkState(stateEntryHandler_Annotation == null,
                  "@StateExitHandler cannot also be annotated with @StateEntryHandler");

            checkState(assertMethodSignature("StateExitHandler", method));
            try
            {
               // Same as the entry case but under the exit signal's name, so a state may hold one
               // entry and one exit handler.
               newSignalHandler(machineClass, stateExitHandler_Annotation.state(), StateNode.ExitSig.toString(), "",
                     method, listeners, stateNodes);
            }
            catch (Exception ex)
            {
               throw new StateMachineException("Building state machine specification failed while adding signal handler "
                     + StateNode.ExitSig.toString(), ex);
            }
         }

         // Parse out the transition actions
         Transition transition_Annotation = method.getAnnotation(Transition.class);
         if (transition_Annotation != null)
         {
            checkState(initialState_Annotation == null,
                  "@TransitionAction cannot also be annotated with @InitialState");
            checkState(finalState_Annotation == null, "@TransitionAction cannot also be annotated with @FinalState");
            checkState(stateSignalHandler_Annotation == null,
                  "@TransitionAction cannot also be annotated with @StateSignalHandler");
            checkState(stateEventHandler_Annotation == null,
                  "@TransitionAction cannot also be annotated with @StateEventHandler");
            checkState(stateEntryHandler_Annotation == null,
                  "@TransitionAction cannot also be annotated with @StateEntryHandler");
            checkState(stateExitHandler_Annotation == null,
                  "@TransitionAction cannot also be annotated with @StateExitHandler");

            // Transition actions must take no parameters and return void because TransitionAction
            // invokes them with no arguments.
            checkState(assertMethodSignature("StateExitHandler", method));
            buildTransition(stateNodes, method, transition_Annotation);
         }
      }

      // Without any @InitialState method the build fails here, after all methods have been
      // scanned.
      checkNotNull(initialState, "Must have a method annotated as an InitialState!");

      StateMachineSpec spec = new StateMachineSpec(top, initialState, listeners, stateNodes, recorder);
      return spec;
   }

   private static void buildStateNode(EventRecorder recorder, Map<String, StateNode> stateNodes,
         Map<String, String> initsToInit, State s)
   {
      checkNotNull(s, "Cannot have a null state!");
      // Duplicate names fail, including a declared state named "top", since the root is already in
      // the map.
      checkState(stateNodes.get(s.name()) == null, "Only one state annotation per state allowed.");
      StateNode parent = stateNodes.get(s.parent());
      checkNotNull(parent, "Parent state has not been defined.");

      StateNode node = new StateNode(s.name(), parent, recorder);
      stateNodes.put(s.name(), node);

      // An empty init string means the state has no default sub-state.
      if (!s.init().isEmpty())
      {
         initsToInit.put(node.getName(), s.init());
      }

      Class<?>[] deferEvents = s.deferEvents();
      for (Class<?> deferred : deferEvents)
      {
         // Event classes and signal name strings share one deferred set on the node; StateNode
         // tells them apart by type when it checks events.
         node.addDeferredEvent(deferred);
      }

      String[] deferSignals = s.deferSignals();
      for (String deferred : deferSignals)
      {
         // Signal names are stored as plain strings and later matched against an Event's signal
         // text.
         node.addDeferredEvent(deferred);
      }
   }

   /**
    * Registers the transition action method on its source state, keyed by the destination state name.
    */
   private static void buildTransition(Map<String, StateNode> stateNodes, Method transitionAction,
         Transition transitionAction_Annotation)
   {
      String fromStr = transitionAction_Annotation.from();
      StateNode from = stateNodes.get(fromStr);
      // The source state must already exist, whether declared in @States or created from an
      // @InitialState or @FinalState method scanned earlier.
      checkNotNull(from, "Transition must specify source state");

      String toStr = transitionAction_Annotation.to();
      checkNotNull(toStr, "Transition must specify destination state");
      // The destination must also name a known state, though only its name is stored on the source
      // node.
      checkNotNull(stateNodes.get(toStr));

      // One action per source and destination pair; a second method for the same pair replaces the
      // first.
      from.putTransitionAction(toStr, transitionAction);
   }

   private static void buildStateEventHandler(Class<?> machineClass, Map<String, StateNode> stateNodes,
         List<Listener> listeners, Method method, StateEventHandler stateEventHandler_Annotation)
         throws SecurityException, NoSuchMethodException
   {
      // The event type is the handler's single parameter type, and StateNode matches non-Event
      // objects by their exact runtime class.
      Class<?>[] parameterTypes = method.getParameterTypes();
      checkState(parameterTypes.length == 1, method.getName()
            + " StateEventHandler must have one Event paramater.");
      Class<?> eventType = parameterTypes[0];

      newEventHandler(machineClass, stateEventHandler_Annotation, eventType, method, listeners, stateNodes);
   }

   private static void buildStateSignalHandler(Class<?> machineClass, Map<String, StateNode> stateNodes,
         List<Listener> listeners, Method method, InitialState initialState_Annotation,
         FinalState finalState_Annotation, StateSignalHandler stateSignalHandler_Annotation)
         throws StateMachineException
   {
      // The mutual exclusion with @InitialState and @FinalState is checked here rather than at the
      // call site.
      checkState(initialState_Annotation == null, "@StateSignalHandler cannot also be annotated with @InitialState");
      checkState(finalState_Annotation == null, "@StateSignalHandler cannot also be annotated with @FinalState");

      try
      {
         newSignalHandler(machineClass, stateSignalHandler_Annotation.state(), stateSignalHandler_Annotation.signal(),
               stateSignalHandler_Annotation.signalProducer(), method, listeners, stateNodes);
      }
      catch (Exception ex)
      {
         throw new StateMachineException("Building state machine specification failed while adding signal handler "
               + stateSignalHandler_Annotation.signal(), ex);
      }
   }

   /**
    * Defines the final state node, which is created implicitly from its method and uses that method as its entry handler.
    * 
    * @param top
    *           this is the parent of the final state
    */
   private static void buildFinalState(EventRecorder recorder, StateNode top, Map<String, StateNode> stateNodes,
         Method finalState)
   {
      // The final state is always a direct child of top and is named after its method.
      checkState(assertMethodSignature("FinalState", finalState));

      String finalStateName = finalState.getName();
      // The method name must not already be used by a declared state or the initial state node.
      checkState(stateNodes.get(finalStateName) == null,
            "Only one final state is allowed! The name of the @FinalState method cannot equal the name "
                  + "of another state. The final state is implicitly created via its method and does not require "
                  + "a @States declaration.");
      StateNode finalNode = new StateNode(finalStateName, top, recorder);
      stateNodes.put(finalStateName, finalNode);
      // The method becomes the final node's entry handler, so it runs when the final state is
      // entered.
      finalNode.putMethod(StateNode.EntrySig, finalState);
   }

   /**
    * Creates the initial state node, which inits to the state named in its annotation and uses its method as its entry handler.
    * 
    * @return the initial state node
    */
   private static StateNode buildInitialState(EventRecorder recorder, StateNode top, Map<String, StateNode> stateNodes,
         Method initialState, InitialState initialState_Annotation)
   {
      checkState(assertMethodSignature("InitialState", initialState));

      String initialStateName = initialState.getName();
      // The method name becomes the state name and must not clash with any node already built.
      checkState(stateNodes.get(initialStateName) == null,
            "Only one initial state is allowed! The name of the @InitialState method cannot equal the name of another state.");

      StateNode initialNode = new StateNode(initialStateName, top, recorder);

      // The target must already be in the map; all @States nodes are, but the final state only is
      // if its method was scanned first.
      StateNode to = stateNodes.get(initialState_Annotation.init());
      checkNotNull(to, "Must init to a valid, non-null state");

      // true skips the parent check, because the initial node sits under top and inits into an
      // arbitrary state.
      initialNode.setInitState(to, true);
      // Stored under its method name so transitions and handlers can refer to the initial state by
      // that name.
      stateNodes.put(initialStateName, initialNode);

      initialNode.putMethod(StateNode.EntrySig, initialState);
      
      return initialNode;
   }

   /**
    * The first argument only labels the failure message; the method throws IllegalStateException
    * instead of returning false.
    */
   private static boolean assertMethodSignature(String methodName, Method method)
   {
      Class<?>[] parameterTypes = method.getParameterTypes();
      // Any parameter fails, since the framework invokes these methods with no arguments.
      checkState(parameterTypes.length == 0, method.getName() + " " + methodName + " takes no parameters.");
      // Enforce void return types.
      checkState(method.getReturnType().getSimpleName().equalsIgnoreCase(void.class.getSimpleName()),
            method.getName() + " must return void");
      return true;
   }

   /**
    * Registers a signal handler method on its state and, if a signal producer is named, a listener for it.
    */
   private static void newSignalHandler(Class<?> machineClass, String stateName, String signalName,
         String signalProducer, Method stateMachineMethod, List<Listener> signalHandlerList,
         Map<String, StateNode> stateNameMap) throws SecurityException, NoSuchMethodException
   {
      StateNode state = stateNameMap.get(stateName);
      // The state must be a declared or implicit node already in the map.
      checkNotNull(state, "State for StateSignalHandler has not been annotated.");

      Signal signal = Signal.get(signalName);
      // A null result means no Signal is known by that name.
      checkNotNull(signal, "No signal " + signalName + "exists for this StateSignalHandler");

      // A second handler for the same signal on the same state fails here, e.g. two entry handlers
      // for one state.
      checkState(state.getMethod(signal) == null,
            "Only one EventHandler per signal per state!");
      state.putMethod(signal, stateMachineMethod);

      if (!signalProducer.equals(""))
      {
         // getMethod finds only public methods, inherited ones included; a producer "Timer" needs
         // a public addTimerListener(Signal), or NoSuchMethodException is thrown.
         Method listeningMethod = machineClass.getMethod("add" + signalProducer + "Listener", Signal.class);
         // The Listener is stored in the spec and applied to each machine instance in get.
         signalHandlerList.add(new Listener(listeningMethod, signal));
      }
   }

   /**
    * Registers an event handler method on its state and, if an event provider is named, a listener for it.
    */
   private static void newEventHandler(Class<?> machineClass, StateEventHandler eventHandlerAnnotation,
         Class<?> eventClass, Method stateMachineMethod, List<Listener> eventHandlerList,
         Map<String, StateNode> stateNameMap) throws SecurityException, NoSuchMethodException
   {
      StateNode state = stateNameMap.get(eventHandlerAnnotation.state());
      checkNotNull(state, "State for StateEventHandler has not been annotated.");

      // One handler per event class per state; a second method taking the same parameter type
      // fails.
      checkState(state.getMethod(eventClass) == null, "Only one eventHandler per signal per state!");
      state.putMethod(eventClass, stateMachineMethod);

      String producerStr = eventHandlerAnnotation.eventProvider();
      if (!producerStr.equals(""))
      {
         // Same naming rule with a Class parameter: eventProvider "Sensor" needs a public
         // addSensorListener(Class).
         Method listeningMethod = machineClass.getMethod("add" + producerStr + "Listener", Class.class);
         eventHandlerList.add(new Listener(listeningMethod, eventClass));
      }
   }
}
