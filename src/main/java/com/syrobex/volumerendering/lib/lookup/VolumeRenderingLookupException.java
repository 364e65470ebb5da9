/*
 * Checked exception type for the lookup package; its constructors pass a message, a cause, both or
 * neither straight to Exception.
 */
package com.syrobex.volumerendering.lib.lookup;

public class VolumeRenderingLookupException extends Exception {

	private static final long serialVersionUID = 1L;

	public VolumeRenderingLookupException() {
		super();
	}

	public VolumeRenderingLookupException(String message, Throwable t) {
		super(message, t);
	}

	public VolumeRenderingLookupException(String message) {
		super(message);
	}

	public VolumeRenderingLookupException(Throwable t) {
		super(t);
	}


}
