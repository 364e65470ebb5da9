/*
 * Implements the prompt interface by passing each call to JOptionPane or ProgressDialog, with the
 * window given at construction as their owner, so every dialog is placed relative to that one
 * window.
 */
package com.syrobex.lib.desktoputilities.util.ui;

import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Prompts the user with Swing dialogs over the given window.
 */
public class SwingUserPromptInterface implements UserPromptInterface {

    private final Window mParent;

    public SwingUserPromptInterface(Window parent) {
        mParent = parent;
    }

    public void showErrorDialog(String title, String message) {
        JOptionPane.showMessageDialog(mParent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showErrorDialog(String message, Exception exception) {
        // Logs the whole exception first, because the dialog shows only the exception's message
        // text under a fixed "Error" title.
        DebugUtilities.printException(message, exception);
        JOptionPane.showMessageDialog(mParent, message + "\n" + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void showWarningDialog(String title, String message) {
        JOptionPane.showMessageDialog(mParent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public ProgressDialogInterface buildProgressDialog(String title, String message, long delayBeforeShowingInMs,
            boolean allowCancel) {
        // The delay and the cancel flag are passed through unchanged.
        return new ProgressDialog(mParent, title, message, null, null, delayBeforeShowingInMs, allowCancel);
    }
}
