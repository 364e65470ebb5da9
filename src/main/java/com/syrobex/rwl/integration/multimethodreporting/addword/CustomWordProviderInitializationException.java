/*
 * A checked exception raised when a custom word provider cannot be set up. Its constructors take a
 * message, a cause, or both.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

public class CustomWordProviderInitializationException extends Exception {

	public CustomWordProviderInitializationException(String message, Throwable e) {
		super(message, e);
	}

	public CustomWordProviderInitializationException(String message) {
		super(message);
	}

	public CustomWordProviderInitializationException(Throwable e) {
		super(e);
	}

}
