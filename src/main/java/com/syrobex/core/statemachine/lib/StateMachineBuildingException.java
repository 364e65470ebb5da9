/*
 * Unchecked exception for failures while building a machine's spec. The AbstractStateMachine
 * constructor and HierarchicalStateMachine.init declare it, and its four constructors mirror those
 * of RuntimeException.
 */
package com.syrobex.core.statemachine.lib;

public class StateMachineBuildingException extends RuntimeException {

   private static final long serialVersionUID = -6766103299198318547L;

   public StateMachineBuildingException() {
      super();
   }

   public StateMachineBuildingException(String message, Throwable cause) {
      super(message, cause);
   }

   public StateMachineBuildingException(String message) {
      super(message);
   }

   public StateMachineBuildingException(Throwable cause) {
      super(cause);
   }

}
