/*
 * Service exception for the note service, registered with NoteProtocol1; both constructors pass
 * straight to ServiceException.
 */
package com.syrobex.noteservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

public class NoteServiceException extends ServiceException {
	public NoteServiceException(String message) {
		super(message);
	}
	
	public NoteServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
