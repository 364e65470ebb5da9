package com.syrobex.lib.desktoputilities.util;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Confirmations asked before an editor dialog with unsaved changes closes.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks whether to save the changes: yes runs the save action (which closes the dialog), no
     * closes the dialog without saving, cancel keeps it open.
     */
    public static void showCloseConfirmation(Action saveAndCloseAction, JDialog dialog) {
        int answer = JOptionPane.showConfirmDialog(dialog, "Do you want to save your changes?", "Close",
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            saveAndCloseAction.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "save"));
        } else if (answer == JOptionPane.NO_OPTION) {
            dialog.dispose();
        }
    }

    /**
     * Asks whether to drop the changes; yes closes the dialog without saving.
     */
    public static void showCancelConfirmation(JDialog dialog) {
        int answer = JOptionPane.showConfirmDialog(dialog, "Do you want to discard your changes?", "Cancel",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            dialog.dispose();
        }
    }
}
