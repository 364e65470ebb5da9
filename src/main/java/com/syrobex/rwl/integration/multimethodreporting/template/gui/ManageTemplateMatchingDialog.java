/*
 * Dialog shell that hands its two built-in responses to actions supplied by the caller: ok() runs
 * the edit-match action and cancel() runs the cancel action, each with this dialog as source.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.lib.guiutilities.ActionAdapter;

import java.awt.Frame;

import javax.swing.Action;

public class ManageTemplateMatchingDialog extends EnhancedDialog {

    /**
     * Wrapped in ActionAdapter so it can be invoked with an explicit source and command string, as
     * ok() and cancel() do.
     */
    private final ActionAdapter mCancelAction;
    private final ActionAdapter mEditMatchAction;

    public ManageTemplateMatchingDialog(Frame owner, String title, boolean modal, Action cancelAction,
            Action editMatchAction) {
        super(owner, title, modal);
        mCancelAction = new ActionAdapter(cancelAction);
        mEditMatchAction = new ActionAdapter(editMatchAction);
    }

    @Override
    public void ok() {
        mEditMatchAction.actionPerformed(this, "ok");
    }

    @Override
    public void cancel() {
        mCancelAction.actionPerformed(this, "cancel");
    }
}
