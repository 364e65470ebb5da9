/*
 * Drives the closing-confirmation dialogs for a list of ClosingMetadata. Entries holding a
 * ReadyToCloseCommand go through displayNotReadyClosingDialog, which asks only about the first
 * such entry. displayClosingDialog drops those entries, builds Save/Discard/Cancel labels in
 * showGeneralClosingDialog, and showClosingDialog applies any label overrides, shows the dialog
 * and passes the choice to every entry's CloseCommand. The two display methods answer in opposite
 * senses: the first returns true when closing is called off, the others return true when closing
 * may go ahead.
 */
package com.syrobex.lib.desktoputilities.workflow;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public final class ClosingConfirmationUtilities
{
    public static final String DEFAULT_DISCARD_BUTTON_NAME = "Discard";
    public static final String DEFAULT_CANCEL_BUTTON_NAME = "Cancel";

    // Only handles the first not ready closingMetadata in the list
    public static boolean displayNotReadyClosingDialog(List closingMetadata, Component parent)
    {
        // This can be a list of readyClosingMetadata

        ClosingMetadata notReadyClosingMetadata = null;
        // Scans in list order; only the first entry with a ReadyToCloseCommand is asked about, and
        // later ones are never shown.
        for (Iterator iter = closingMetadata.iterator(); iter.hasNext();)
        {
            ClosingMetadata metadata = (ClosingMetadata) iter.next();
            if (!metadata.isReadyToClose())
            {
                notReadyClosingMetadata = metadata;
                break;
            }
        }

        // No entry needs asking, so closing is not held back and false is returned; an empty list
        // also ends here.
        if (notReadyClosingMetadata == null)
        {
            return false;
        }

        ReadyToCloseCommand command = notReadyClosingMetadata.getReadyToCloseCommand();
        // The option labels come from the command, so its label order decides the outcome:
        // YES_OPTION runs close, NO_OPTION runs cancelWithAction, and any other result, including
        // a dismissed dialog, runs cancel.
        int retVal = MultiMonitorOptionDialog.showOptionDialog(parent, notReadyClosingMetadata.getReason(), "Closing", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, command.getDialogOptionLabels(), null);

        // Choose to close
        if (retVal == JOptionPane.YES_OPTION)
        {
            command.close();
            return false;
        }
        // Choose not to close, with a resetter
        else if (retVal == JOptionPane.NO_OPTION)
        {
            command.cancelWithAction();
            return true;
        }
        // Choose not to close, but do nothing
        else
        {
            command.cancel();
            return true;
        }
    }

    /**
     * Returns a new list with only the entries lacking a ReadyToCloseCommand, in their original
     * order; the input list is not modified.
     */
    public static List removeNotReadyClosingMetadata(List closingMetadataList)
    {
        List returnedClosingMetadataList = new ArrayList();

        for (Iterator iter = closingMetadataList.iterator(); iter.hasNext();)
        {
            ClosingMetadata metadata = (ClosingMetadata) iter.next();
            if (metadata.isReadyToClose())
            {
                returnedClosingMetadataList.add(metadata);
            }
        }
        return returnedClosingMetadataList;
    }

    /**
     * Returns true, so closing proceeds, when no ready entry remains, which covers an empty list;
     * otherwise the reason provider's message for the filtered list becomes the dialog body.
     */
    public static boolean displayClosingDialog(List closingMetadata, ClosingConfirmationReasonProvider reasonProvider,
                    ClosingConfirmationSaveLabelProvider saveLabelProvider, String title, Component parent, boolean cancelable)
    {
        List metadataList = removeNotReadyClosingMetadata(closingMetadata);
        if (metadataList.isEmpty())
        {
            return true;
        }

        return showGeneralClosingDialog(metadataList, saveLabelProvider, parent, title, reasonProvider.buildReasonMessageBlock(metadataList),
                        cancelable);

    }

    private static boolean showGeneralClosingDialog(List closingMetadata, ClosingConfirmationSaveLabelProvider saveLabelProvider, Component parent,
                    String title, String message, boolean cancelable)
    {
        // Counted after filtering: two ready entries give "Discard All", one gives "Discard".
        boolean isMultipleData = closingMetadata.size() > 1;

        // A null label here means no save button, and showClosingDialog then throws unless
        // cancelable is true.
        String saveButtonLabel = saveLabelProvider.getSaveButtonLabel(closingMetadata, isMultipleData);
        String discardButtonLabel = "Discard";
        String cancelButtonLabel = "Cancel";

        if (isMultipleData)
        {
            discardButtonLabel += " All";
        }
        // The cancel button is only offered if cancel can occur
        ConfirmationDialogLabels closeCommand;
        if (cancelable)
        {
            closeCommand = new ConfirmationDialogLabels(saveButtonLabel, discardButtonLabel, cancelButtonLabel);
        }
        else
        {
            // The two-label form leaves the cancel label null, which is what makes canCancel false
            // later.
            closeCommand = new ConfirmationDialogLabels(saveButtonLabel, discardButtonLabel);
        }
        return showClosingDialog(closingMetadata, title, parent, message, closeCommand);
    }

    public static boolean showClosingDialog(List closingMetadata, String title, Component parent, String message, ConfirmationDialogLabels closeCommand)
    {
        // At least one of save or cancel must exist; discard alone is rejected.
        if (!closeCommand.canCancel() && !closeCommand.canSave())
        {
            throw new IllegalArgumentException("Params cancelable and savable cannot both be false.");
        }

        // Overrides never add or remove a button, because a null label stays null, so canCancel
        // and canSave agree on the original and the overridden labels.
        ConfirmationDialogLabels closeCommand1 = overrideButtonNames(closingMetadata, closeCommand);

        // The default choice is Cancel when offered, otherwise Save, which the check above
        // guarantees exists.
        String defaultLabel = closeCommand.canCancel() ? closeCommand1.getCancelButtonLabel() : closeCommand1.getSaveButtonLabel();

        message = message == null ? "" : message;
        title = title == null ? "" : title;

        // Three buttons use YES_NO_CANCEL_OPTION, two use YES_NO_OPTION.
        int retVal = MultiMonitorOptionDialog.showOptionDialog(parent, message, title, closeCommand1.canCancel() ? JOptionPane.YES_NO_CANCEL_OPTION
                        : JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, generateDialogFriendlyLabels(closeCommand1), defaultLabel,
                        !closeCommand1.canCancel());

        // Without a save button the options are [Discard, Cancel], so results shift by one:
        // YES_OPTION becomes NO_OPTION and NO_OPTION becomes CANCEL_OPTION, letting the switch
        // below use one mapping for both layouts.
        if (!closeCommand.canSave())
        {
            if (retVal == JOptionPane.NO_OPTION)
            {
                retVal = JOptionPane.CANCEL_OPTION;
            }
            else if (retVal == JOptionPane.YES_OPTION)
            {
                retVal = JOptionPane.NO_OPTION;
            }
        }

        // Closing proceeds on save or discard; cancel or a closed dialog stops it.
        boolean readyToClose = retVal != JOptionPane.CANCEL_OPTION && retVal != JOptionPane.CLOSED_OPTION;

        for (Iterator iter = closingMetadata.iterator(); iter.hasNext();)
        {
            ClosingMetadata metadata = (ClosingMetadata) iter.next();
            CloseCommand command = metadata.getCloseCommand();
            // Entries without a CloseCommand still shape the dialog but get no callback.
            if (command == null)
            {
                continue;
            }

            // The same choice is applied to each entry in list order; other result values call
            // nothing.
            switch (retVal)
            {
                case JOptionPane.YES_OPTION:
                    command.save();
                    break;
                case JOptionPane.NO_OPTION:
                    command.discard();
                    break;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    command.cancel();
                    break;
                default:
                    break;
            }
        }
        return readyToClose;

    }

    /**
     * Only the first entry with custom buttons is used; overrides on later entries are ignored,
     * and with none the given labels come back unchanged.
     */
    public static ConfirmationDialogLabels overrideButtonNames(List closingMetadata, ConfirmationDialogLabels closeCommand)
    {
        Iterator iter = closingMetadata.iterator();
        while (iter.hasNext())
        {
            ClosingMetadata metadata = (ClosingMetadata) iter.next();
            if (!metadata.hasCustomButtons())
            {
                continue;
            }

            return buildUpdatedButtonCommand(closeCommand, metadata.getCustomButtons());
        }
        return closeCommand;
    }

    private static ConfirmationDialogLabels buildUpdatedButtonCommand(ConfirmationDialogLabels closeCommand, ButtonLabelOverrides customButtons)
    {
        String save = computeUpdatedLabel(closeCommand.getSaveButtonLabel(), customButtons.getSaveButtonLabel());
        String discard = computeUpdatedLabel(closeCommand.getDiscardButtonLabel(), customButtons.getDiscardButtonLabel());
        String cancel = computeUpdatedLabel(closeCommand.getCancelButtonLabel(), customButtons.getCancelButtonLabel());

        return new ConfirmationDialogLabels(save, discard, cancel);
    }

    /**
     * A null current label means the button is absent and stays absent; a null override keeps the
     * current label, so "Discard" with override null stays "Discard", and with override "Skip"
     * becomes "Skip".
     */
    private static String computeUpdatedLabel(String current, String override)
    {
        if (current == null)
        {
            return null;
        }
        return override == null ? current : override;
    }

    /**
     * Order must match the result remapping in showClosingDialog: save first when present, then
     * discard, then cancel when present.
     */
    private static String[] generateDialogFriendlyLabels(ConfirmationDialogLabels labels)
    {
        List labelsList = new ArrayList();
        if (labels.canSave())
        {
            // this needs to be first
            labelsList.add(labels.getSaveButtonLabel());
        }

        // then discard always
        labelsList.add(labels.getDiscardButtonLabel());
        if (labels.canCancel())
        {
            // cancel is last only if we can cancel
            labelsList.add(labels.getCancelButtonLabel());
        }
        return (String[]) labelsList.toArray(new String[labelsList.size()]);
    }
}
