/*
 * Service exception type that MpiProtocol1 registers for the MPI service.
 */
package com.syrobex.mpiservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class MpiServiceException extends ServiceException {
	public MpiServiceException(String message) {
		super(message);
	}

	public MpiServiceException(String message, Exception exception) {
		super(message, exception);
	}
}
