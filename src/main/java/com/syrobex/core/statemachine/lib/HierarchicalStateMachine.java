package com.syrobex.core.statemachine.lib;

public interface HierarchicalStateMachine {

   String getName();

   String getStateName();

   /**
    * Determines whether the HierarchicalStateMachine's initial state has been executed. A StateMachine will not execute
    * most of it's methods if not ready.
    * 
    * @return true once init has been called
    */
   boolean isStarted();

   boolean isInState(String stateName);

   /**
    * Initialize StateMachine, executing the initial transition handler code. Once this is done, the StateMachine is
    * available for execution.
    */
   void init() throws StateMachineBuildingException;

   /**
    * Causes an event to be dispatched to the StateMachine. This may result in concurrent modification of
    * the StateMachine so care should be taken to allow only a single thread to execute this or methods that make a call
    * to this method. The nature of the modification can be influenced by the types of handers that have been declared
    * in subclasses of StateMachine. <br>
    * If the StateMachine is not considered to be ready, an IllegalStateException will be thrown.
    * 
    * @param event the event to dispatch
    */
   void dispatch(Object event);

   void signal(String signal);

   void signal(Signal signal);
}
