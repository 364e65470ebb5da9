/*
 * Wraps a reflected machine method as an Action: invoke calls it with no arguments on the given
 * machine, and getState always throws because a transition action has no state.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransitionAction implements Action
{
   private final Method mTransitionAction;

   TransitionAction(Method transitionAction)
   {
      mTransitionAction = transitionAction;
   }

   @Override
   public void invoke(AbstractStateMachine stateMachine)
   {
      try
      {
         mTransitionAction.invoke(stateMachine);
      }
      catch (IllegalAccessException ex)
      {
         // Both reflection failures become IllegalStateException with the cause kept, including an
         // exception thrown by the action itself, which arrives as InvocationTargetException.
         throw new IllegalStateException(stateMachine.getName() + "]  transition " + mTransitionAction.getName()
               + ", this exception is impossible to throw at this point.", ex);
      }
      catch (InvocationTargetException ex)
      {
         throw new IllegalStateException(stateMachine.getName() + "]  transition " + mTransitionAction.getName()
               + ", this exception is impossible to throw at this point.", ex);
      }
   }

   @Override
   public StateNode getState()
   {
      throw new IllegalStateException("A TransitionAction does not support State");
   }

}
