/*
 * Callbacks and option labels for the dialog asking whether to close a not-ready item.
 */
package com.syrobex.lib.desktoputilities.workflow;

public interface ReadyToCloseCommand
{
    void close();

    void cancelWithAction();

    void cancel();
    
    String[] getDialogOptionLabels();
}
