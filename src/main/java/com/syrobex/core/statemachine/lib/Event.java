/*
 * Wraps a Signal. The string constructor reuses a signal registered under that name or registers a
 * new one, and onSignal compares two signals by their numeric values.
 */
package com.syrobex.core.statemachine.lib;

public class Event {

   private final Signal mSignal;

   public Event(Signal signal) {
      mSignal = signal;
   }

   public Event(String signal) {
      mSignal = Signal.get(signal);
   }

   /** Returns the underlying Signal. */
   public Signal getSignal() {
      return mSignal;
   }

   public boolean onSignal(Signal signal) {
      return mSignal.getValue() == signal.getValue();
   }
}
