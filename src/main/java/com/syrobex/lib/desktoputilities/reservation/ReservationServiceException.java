/*
 * Checked exception for reservation service failures, with or without a wrapped cause.
 */
package com.syrobex.lib.desktoputilities.reservation;

/**
 * Exception thrown by a {@link ReservationService}
 */
@SuppressWarnings("serial")
public class ReservationServiceException extends Exception {

	public ReservationServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReservationServiceException(String message) {
		super(message);
	}
}
