/*
 * Reports a failed persistence task by logging the exception and showing a message dialog. Each
 * message pairs a Severity with a format text; DEFAULT_MESSAGES maps seven ExceptionType values to
 * one each, and UNKNOWN_ERROR_MESSAGE is both the UnknownError entry and public on its own.
 * showMessageToUser fills the text with the task's names and picks the dialog icon from the
 * severity.
 */
package com.syrobex.lib.desktoputilities.persistence.exception;

import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceException.ExceptionType;
import com.syrobex.lib.desktoputilities.util.task.NamedTask;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Component;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * What the user is told when a persistence task fails. The text names the task's action and
 * object, as in "Unable to delete the quick text."
 */
public class PersistenceExceptionMessage {

    public static final PersistenceExceptionMessage UNKNOWN_ERROR_MESSAGE = new PersistenceExceptionMessage(Severity.ERROR,
            "Unable to %s the %s because of an unexpected error.");

    /**
     * The messages for each exception type.
     */
    public static final Map DEFAULT_MESSAGES;

    static {
        // EnumMap keeps the keys in ExceptionType declaration order; the map is then wrapped
        // read-only so callers cannot change the defaults.
        Map<ExceptionType, PersistenceExceptionMessage> messages = new EnumMap<ExceptionType, PersistenceExceptionMessage>(ExceptionType.class);
        messages.put(ExceptionType.UnknownAuthor, new PersistenceExceptionMessage(Severity.ERROR,
                "Unable to %s the %s because you are not known to the service."));
        messages.put(ExceptionType.ServiceUnavaible, new PersistenceExceptionMessage(Severity.WARNING,
                "Unable to %s the %s because the service is unavailable. Please try again later."));
        messages.put(ExceptionType.UnknownOwner, new PersistenceExceptionMessage(Severity.ERROR,
                "Unable to %s the %s because its owner is not known to the service."));
        messages.put(ExceptionType.DuplicateItem, new PersistenceExceptionMessage(Severity.WARNING,
                "Unable to %s the %s because one with the same name already exists."));
        messages.put(ExceptionType.GeneralServiceError, new PersistenceExceptionMessage(Severity.ERROR,
                "Unable to %s the %s because the service reported an error."));
        messages.put(ExceptionType.RevisionMismatchError, new PersistenceExceptionMessage(Severity.WARNING,
                "Unable to %s the %s because it was changed elsewhere. Please reload it and try again."));
        messages.put(ExceptionType.UnknownError, UNKNOWN_ERROR_MESSAGE);
        DEFAULT_MESSAGES = Collections.unmodifiableMap(messages);
    }

    private final Severity mSeverity;
    private final String mText;

    /**
     * @param text the message, with two %s for the task's action and object names
     */
    public PersistenceExceptionMessage(final Severity severity, final String text) {
        mSeverity = severity;
        mText = text;
    }

    public void showMessageToUser(final NamedTask task, final Exception exception, final Component parent,
            final String title) {
        // The exception is logged before the modal dialog opens, so the log entry is written even
        // while the dialog waits.
        DebugUtilities.printException("Failed to " + task.getActionName() + " the " + task.getObjectName(), exception);
        // The action fills the first %s and the object the second: "delete" and "quick text" give
        // "Unable to delete the quick text because ...". Only ERROR shows the error icon; any
        // other severity shows the warning icon.
        JOptionPane.showMessageDialog(parent, String.format(mText, task.getActionName(), task.getObjectName()), title,
                mSeverity == Severity.ERROR ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }
}
