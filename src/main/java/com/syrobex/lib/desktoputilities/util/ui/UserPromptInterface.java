package com.syrobex.lib.desktoputilities.util.ui;

import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;

/**
 * Tells the user of errors and warnings and shows the progress of long tasks, without the caller
 * knowing the window it happens in.
 */
public interface UserPromptInterface {

    /**
     * Shows an error with the given title.
     */
    void showErrorDialog(String title, String message);

    /**
     * Reports a failure; the exception's message is shown along with the caller's message.
     */
    void showErrorDialog(String message, Exception exception);

    /**
     * Shows a warning with the given title.
     */
    void showWarningDialog(String title, String message);

    /**
     * @param delayBeforeShowingInMs how long a task may run before the dialog shows
     */
    ProgressDialogInterface buildProgressDialog(String title, String message, long delayBeforeShowingInMs,
            boolean allowCancel);
}
