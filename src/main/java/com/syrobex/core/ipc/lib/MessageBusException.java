package com.syrobex.core.ipc.lib;

/**
 * Base of the errors of sending and receiving messages on the MessageBus.
 */
public class MessageBusException extends Exception {

    private static final long serialVersionUID = 8113357246709180243L;

    public MessageBusException() {
        super();
    }

    public MessageBusException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageBusException(String message) {
        super(message);
    }

    public MessageBusException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString, as with Exception.
        super(cause);
    }
}
