package com.syrobex.worklist.workflow;

/**
 * This exception is thrown when a feature has not been implemented yet in the backend so the client is free to catch
 * this exception and ignore it.
 */
public class FeatureUnavailableException extends Exception {

	/**
	 * Lets callers tell a missing backend feature apart from a real failure and skip it.
	 */
	public FeatureUnavailableException(String message) {
		super(message);
	}

	public FeatureUnavailableException(Exception e) {
		super(e);
	}
}
