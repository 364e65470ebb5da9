package com.syrobex.tools.lib;

/**
 * An interface for interrupting a lengthy operation.
 * 
 */
public interface Interruptor {
	
	/**
	 * Determines whether the operation is interrupted.
	 * 
	 * @return whether the operation is interrupted.
	 */
	boolean isInterrupted();
	
	/**
	 * Obtains the reason for interrupting.
	 * 
	 * @return reason for interrupting.
	 */
	String getInterruptReason();

	/**
	 * Constant for operation that doesn't need to be interrupted.
	 */
	Interruptor TRIVIAL_INTERRUPTOR = new Interruptor() {
	
		// Never interrupted, so its reason must never be asked for.
		@Override
		public boolean isInterrupted() {
			return false;
		}
	
		@Override
		public String getInterruptReason() {
			// Callers should ask for a reason only after isInterrupted returns true.
			throw new IllegalStateException("Not interrupted.");
		}
	
	};
}
