/*
 * Checked exception for state machine errors, so callers must catch or declare it. Its
 * constructors mirror those of Exception.
 */
package com.syrobex.core.statemachine.lib;

public class StateMachineException extends Exception {

   private static final long serialVersionUID = 2780944246305607246L;

   public StateMachineException() {
      super();
   }

   public StateMachineException(String message, Throwable cause) {
      super(message, cause);
   }

   public StateMachineException(String message) {
      super(message);
   }

   public StateMachineException(Throwable cause) {
      super(cause);
   }

}
