/*
 * MessageBusException subtype whose four constructors pass message and cause unchanged to the
 * matching superclass constructors.
 */
package com.syrobex.core.ipc.lib;

public class MailboxNotConfiguredException extends MessageBusException {
    private static final long serialVersionUID = -4111068875362588615L;

    public MailboxNotConfiguredException() {
        super();
    }

    public MailboxNotConfiguredException(String message, Throwable cause) {
        super(message, cause);
    }

    public MailboxNotConfiguredException(String message) {
        super(message);
    }

    public MailboxNotConfiguredException(Throwable cause) {
        super(cause);
    }
}
