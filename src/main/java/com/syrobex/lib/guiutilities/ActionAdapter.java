/*
 * Wraps a Swing Action so code can fire it with just a source and a command string. The call is
 * handed to EventQueueUtilities.invokeNowOrLater, and the enabled check sits inside the runnable,
 * so it is judged when the runnable runs and not when actionPerformed was called.
 */
package com.syrobex.lib.guiutilities;

import GuiUtilities.Event.EventQueueUtilities;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ActionAdapter {
    private final Action mAction;

    public ActionAdapter(final Action aAction) {
        mAction = aAction;
    }

    public void actionPerformed(final Object source, final String aActionCommand) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                if (!mAction.isEnabled()) {
                    return;
                }
                mAction.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, aActionCommand));
            }
        });
    }
}
