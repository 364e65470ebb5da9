/*
 * Checked exception for message bus notification failures; its four constructors simply pass
 * through to Exception's matching constructors.
 */
package com.syrobex.core.db.messaging.lib;

public class MessageBusNotificationException extends Exception {

	private static final long serialVersionUID = -4970649587030842192L;

	public MessageBusNotificationException() {
		super();
	}

	public MessageBusNotificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageBusNotificationException(String message) {
		super(message);
	}

	public MessageBusNotificationException(Throwable cause) {
		super(cause);
	}

}
