/*
 * Holds the three dialog button labels, where a null save or cancel label means that button is not
 * offered.
 */
package com.syrobex.lib.desktoputilities.workflow;

public class ConfirmationDialogLabels
{
    private final String mSaveButtonLabel;
    private final String mDiscardButtonLabel;
    private final String mCancelButtonLabel;
    private final boolean mCancelable;
    private final boolean mSaveable;

    public ConfirmationDialogLabels(String saveButtonLabel, String discardButtonLabel, String cancelButtonLabel)
    {
        mSaveButtonLabel = saveButtonLabel;
        mDiscardButtonLabel = discardButtonLabel;
        mCancelButtonLabel = cancelButtonLabel;
        // Both flags come from label nullness; discard has no flag because the dialog always shows
        // it, and a null cancel here equals the two-label constructor.
        mCancelable = cancelButtonLabel != null;
        mSaveable = saveButtonLabel != null;
    }

    public ConfirmationDialogLabels(String saveButtonLabel, String discardButtonLabel)
    {
        this(saveButtonLabel, discardButtonLabel, null);
    }

    public String getSaveButtonLabel()
    {
        return mSaveButtonLabel;
    }

    public String getDiscardButtonLabel()
    {
        return mDiscardButtonLabel;
    }

    public String getCancelButtonLabel()
    {
        return mCancelButtonLabel;
    }

    public boolean canCancel()
    {
        return mCancelable;
    }

    public boolean canSave()
    {
        return mSaveable;
    }
}
