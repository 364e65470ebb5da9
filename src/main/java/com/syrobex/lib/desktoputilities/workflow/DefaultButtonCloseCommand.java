/*
 * Fixed set of label overrides, returned exactly as given.
 */
package com.syrobex.lib.desktoputilities.workflow;

public class DefaultButtonCloseCommand implements ButtonLabelOverrides
{
    private final String mSaveButtonLabel;
    private final String mDiscardButtonLabel;
    private final String mCancelButtonLabel;

    /**
     * Any label may be null; a null override keeps the default label, and an override cannot add a
     * button whose default label is null.
     */
    public DefaultButtonCloseCommand(String saveButtonLabel, String discardButtonLabel, String cancelButtonLabel)
    {
        mSaveButtonLabel = saveButtonLabel;
        mDiscardButtonLabel = discardButtonLabel;
        mCancelButtonLabel = cancelButtonLabel;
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
}
