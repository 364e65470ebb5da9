/*
 * Shows a user-facing message for a failed task by looking up the exception's type in a supplied
 * map, falling back to the unknown-error message when the exception is not a PersistenceException
 * or its type has no entry.
 */
package com.syrobex.lib.desktoputilities.persistence.exception;

import com.syrobex.lib.desktoputilities.util.task.NamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;

import java.awt.Component;
import java.util.Map;

/**
 * The default exception handler for the persistence package.
 */
public class PersistenceTaskExceptionHandler implements TaskExceptionHandler {

    /**
     * Keyed by ExceptionType; values must be PersistenceExceptionMessage instances, or the cast in
     * handleException throws.
     */
    private final Map mMessages;

    private final String mTitle;

    private final Component mParent;

    public PersistenceTaskExceptionHandler(final Map messages, final String title, final Component parent) {
        mMessages = messages;
        mTitle = title;
        mParent = parent;
    }

    @Override
    public void handleException(final Exception exception, final NamedTask task) {
        PersistenceExceptionMessage message = PersistenceExceptionMessage.UNKNOWN_ERROR_MESSAGE;

        if (exception instanceof PersistenceException) {

            PersistenceException persistenceException = (PersistenceException)exception;

            PersistenceExceptionMessage typedMessage =
                    (PersistenceExceptionMessage)mMessages.get(persistenceException.getExceptionType());
            if (typedMessage != null) {
                message = typedMessage;
            }
        }

        // The whole exception, not just its type, is passed on with the task, parent and title.
        message.showMessageToUser(task, exception, mParent, mTitle);
    }
}
