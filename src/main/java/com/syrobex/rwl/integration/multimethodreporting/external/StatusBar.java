package com.syrobex.rwl.integration.multimethodreporting.external;

/*
 * Represents the window status bar for MultiMethodReporting window
 */
public interface StatusBar
{
    /**
     * Marks whether a message is shown as an error or as normal text.
     */
    enum StatusBarMessageType
    {
        ERROR,
        NORMAL
    }

    /**
     * When autoClear is true the text is expected to be removed on its own after some time.
     */
    void setText(String statusLabelText, boolean autoClear);

    void setError(String statusLabelText);

    void clear();

    void setToolTipText(String tooltip);
}
