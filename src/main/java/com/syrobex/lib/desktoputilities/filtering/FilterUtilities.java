/*
 * Static helpers for saved filters: a name validator, a confirmed delete, and a rename through a
 * modal input dialog. renameFilter hands the caller's validator to the rename dialog, and
 * createFilterNameValidator builds one that checks names against a given filter manager. Delete
 * and rename both write a debug trace before changing the filter manager.
 */
package com.syrobex.lib.desktoputilities.filtering;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ValidatingInputDialog;
import GuiUtilities.Dialog.ValueValidator;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class FilterUtilities {

    public static final String RESERVED_FILTER_NAME = "Reserved for me";
    public static final String LONG_TERM_PARKED_FILTER_NAME = "My drafts";

    /**
     * The returned validator gives the message for the first failed check, or null when all three
     * pass; the checks run on the trimmed text in the order blank, length, duplicate. For example,
     * "  Ward A  " is tested as "Ward A", so surrounding spaces cannot make an existing name look
     * new. A null value throws on trim.
     */
    public static ValueValidator createFilterNameValidator(final FilterManager filterManager) {
        return new ValueValidator() {
            public String validateValue(String value) {
                String trimValue = value.trim();

                if (StringCheck.isStringBlank(trimValue)) {
                    return "Name cannot be blank";
                }

                if (!TableFilterPreferenceUtils.isValidFilterKeySuffix(trimValue)) {
                    return "Name too long";
                }

                if (FilterManagerNameGenerator.filterNameExists(filterManager, trimValue)) {
                    return "Name already exists";
                }

                return null;
            }
        };
    }

    /**
     * Asks for confirmation in a dialog over the component's window, and only then logs and
     * removes the definition from the manager.
     */
    public static void deleteFilter(
        TableFilterDefinition definitionToDelete, FilterManager filterManager, Component component) {
        Window parentFrame = SwingUtilities.getWindowAncestor(component);
        int result =
            MultiMonitorOptionDialog.showConfirmDialog(parentFrame,
                                                       "Are you sure you want to delete the filter " +
                                                       definitionToDelete.getName() + "?",
                                                       "Deletion Confirmation",
                                                       JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes carries on to the deletion. Any other result, such as closing the
        // dialog, cancels.
        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        DebugManager.getDefault().printTrace("Filter [" + definitionToDelete.getName() + "]" + " has been deleted.");
        filterManager.removeFilter(definitionToDelete);
    }

    /**
     * Returns the definition the manager gives back for the new name, or null when the entered
     * name is blank, so callers must treat null as nothing renamed.
     */
    public static TableFilterDefinition renameFilter(
        TableFilterDefinition definition, FilterManager filterManager,
        ValueValidator validator, Component component) {
        TableFilterDefinition renamedDefinition = null;
        ValidatingInputDialog dlg = RenameDialog.create(validator, definition, component);

        // Passing null centres the dialog on the screen.
        dlg.setLocationRelativeTo(null);
        dlg.pack();

        String newName = dlg.askValue();

        if (!StringCheck.isStringBlank(newName)) {
            DebugManager.getDefault().
                printTrace("Renamed filter [" + definition.getName() + "]" + " to [" +
                           newName + "].");

            // Trims before renaming, matching the trimming in createFilterNameValidator; the trace
            // above shows the untrimmed input.
            renamedDefinition = filterManager.renameFilter(definition, newName.trim());
        }

        return renamedDefinition;
    }

    /**
     * Modal input dialog prefilled with the filter's current name and labelled for renaming.
     */
    public static class RenameDialog extends ValidatingInputDialog {

        /**
         * Loaded once when the class is initialised and shared by every rename dialog.
         */
        private static final ImageIcon ICON = DesktopUtilitiesGuiCache.loadImage("warning.png");
        private static final String BUTTON_NAME = "Rename";
        private static final String TEXT = "Enter new filter name: ";
        private static final String TITLE = "Rename filter";

        /**
         * Tries the component itself as a Frame or Dialog parent, then its window ancestor; a
         * button inside a frame fails the first try and gets the frame on the second. Throws
         * IllegalArgumentException when neither is a Frame or Dialog, including when there is no
         * window ancestor.
         */
        public static ValidatingInputDialog create(ValueValidator validator,
                                                   TableFilterDefinition definition,
                                                   Component component) {
            ValidatingInputDialog dialog = createRenameDialogInternal(validator, definition, component);
            if (dialog == null) {
                dialog = createRenameDialogInternal(validator, definition,
                                                    SwingUtilities.getWindowAncestor(component));
            }
            if (dialog == null) {
                throw new IllegalArgumentException("Need a valid parent to create the rename dialog");
            }
            return dialog;
        }

        /**
         * Any other component type yields null, which create takes as the cue to retry or fail.
         */
        private static ValidatingInputDialog createRenameDialogInternal(
                ValueValidator validator, TableFilterDefinition definition, Component component) {
            ValidatingInputDialog result = null;

            if (component instanceof Frame) {
                result = new RenameDialog((Frame) component, definition, validator);
            } else if (component instanceof Dialog) {
                result = new RenameDialog((Dialog) component, definition, validator);
            }
            return result;
        }

        private RenameDialog(Frame frame, TableFilterDefinition definition, ValueValidator validator) {
            super(frame, true, TITLE, TEXT, BUTTON_NAME, definition.getName(), ICON, validator);
        }

        private RenameDialog(Dialog dialog, TableFilterDefinition definition, ValueValidator validator) {
            super(dialog, true, TITLE, TEXT, BUTTON_NAME, definition.getName(), ICON, validator);
        }
    }
}
