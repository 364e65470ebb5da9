package com.syrobex.core.scheduling.lib;

import org.quartz.SchedulerException;

/**
 * Thrown when the scheduler is shutting down.
 */
public class SchedulerShuttingDownException extends SchedulerException {

	/**
	 * Fixed so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 5536100022600817240L;

	/** Constructs a new instance with {@code null} as its detail message. */
	public SchedulerShuttingDownException() {
		//Empty.
	}

	/**
	 * Constructs a new instance with the specified detail message and
	 * cause.
	 * @param   msg the detail message.
	 * @param   cause the cause (which is saved for later retrieval by the
	 *          {@link #getCause()} method).  (A {@code null} value is
	 *          permitted, and indicates that the cause is nonexistent or
	 *          unknown.)
	 */
	public SchedulerShuttingDownException(String msg, Throwable cause) {
		// A null cause is permitted.
		super(msg, cause);
	}

	/**
	 * Constructs a new instance with the specified detail message.
	 * @param   msg the detail message. The detail message is saved for
	 *          later retrieval by the {@link #getMessage()} method.
	 */
	public SchedulerShuttingDownException(String msg) {
		super(msg);
	}

	/** Constructs a new instance with the specified cause. */
	public SchedulerShuttingDownException(Throwable cause) {
		super(cause);
	}

}
