/*
 * Reflective binding of a method and a trigger argument. invoke calls the method on the given
 * machine with the trigger, and any reflection failure propagates.
 */
package com.syrobex.core.statemachine.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Listener {

   protected final Method mAddListener;
   protected final Object mTrigger;

   Listener(Method addListener, Object trigger) {
      mAddListener = addListener;
      mTrigger = trigger;
   }

   void invoke(HierarchicalStateMachine machine) throws IllegalArgumentException, IllegalAccessException,
         InvocationTargetException {
      mAddListener.invoke(machine, mTrigger);
   }
}
