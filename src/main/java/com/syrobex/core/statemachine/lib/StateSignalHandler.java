package com.syrobex.core.statemachine.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for method that will handle a non event type signal within a specific state.
 *  
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface StateSignalHandler
{
   /**
    * Defines the state in which this handler applies.
    */
   String state();

   /**
    * identifies the signal to watch for
    */
   String signal();

   /**
    * Defines the object that will produce the signals we are watching, sort of like the sender of a message. This will tell the state machine framework that we need to register with an object, usually implemented via the observer pattern.
    */
   String signalProducer() default "";

   /**
    * Desired representation of this state transition in the graphical model. 
    */
   DrawingStyle[] style() default {};
}
