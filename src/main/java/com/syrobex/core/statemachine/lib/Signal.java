/*
 * Interned named signal. Every constructor call takes the next number from a global counter and
 * registers the new instance in a concurrent map keyed by name. get returns the registered
 * instance or creates one. Equality and hashing use both the name and the number.
 */
package com.syrobex.core.statemachine.lib;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Signal {

   private static final AtomicInteger NEXT_SIGNAL_VALUE = new AtomicInteger(0);
   private static final Map<String, Signal> SIGNALS = Maps.newConcurrentMap();

   private final int mValue;
   private final String mName;

   public Signal(String name) {
      mName = name;
      mValue = NEXT_SIGNAL_VALUE.getAndIncrement();
      // With assertions disabled, a repeated name replaces the earlier entry in the map.
      assert SIGNALS.get(mName) == null;
      SIGNALS.put(mName, this);
   }

   /**
    * Returns the signal registered under the name, creating and registering one on first use.
    * Example: get("go") called twice yields the same instance and the same value.
    */
   public static Signal get(String name) {
      Signal signal = SIGNALS.get(name);
      if (signal == null) {
         signal = new Signal(name);
      }
      return signal;
   }

   /**
    * Numbers are unique to each created instance, and Event.onSignal compares these numbers.
    */
   public int getValue() {
      return mValue;
   }

   @Override
   public String toString() {
      return mName;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // A null name contributes 0 to the hash.
      result = (prime * result) + ((mName == null) ? 0 : mName.hashCode());
      result = (prime * result) + mValue;
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      Signal other = (Signal) obj;
      if (mName == null) {
         if (other.mName != null) {
            return false;
         }
      } else if (!mName.equals(other.mName)) {
         return false;
      }
      if (mValue != other.mValue) {
         return false;
      }
      return true;
   }
}
