/*
 * Builds a Swing Action in one call from its display properties and a listener. The anonymous
 * AbstractAction stores each argument under the matching Action key in its instance initializer,
 * and it forwards every actionPerformed call to the listener.
 */
package com.syrobex.lib.guiutilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public final class ActionBuilder {

    private ActionBuilder() {
        // Utility class, no instances
    }

    public static Action createAction(final String actionName, final String actionCommandKey, final ImageIcon smallIcon, final ImageIcon largeIcon, final String shortDescription, final Integer mnemonic, final KeyStroke acceleratorKey, final ActionListener actionListener) {
        return new AbstractAction() {
            {
                // The check runs in the initializer, so a null or blank command key, such as "  ",
                // fails when the action is created and never yields an action without an
                // identifier.
                if (actionCommandKey == null || actionCommandKey.trim().isEmpty()) {
                    throw new IllegalArgumentException("ActionCommand cannot be empty! It is used to uniquely identify the action.");
                }
                putValue(Action.NAME, actionName);
                putValue(Action.ACTION_COMMAND_KEY, actionCommandKey);
                putValue(Action.SMALL_ICON, smallIcon);
                putValue(Action.LARGE_ICON_KEY, largeIcon);
                putValue(Action.SHORT_DESCRIPTION, shortDescription);
                putValue(Action.MNEMONIC_KEY, mnemonic);
                putValue(Action.ACCELERATOR_KEY, acceleratorKey);
            }

            @Override
            public void actionPerformed(final ActionEvent aActionEvent) {
                // Passes the event to the listener unchanged; the action adds no behavior of its
                // own.
                actionListener.actionPerformed(aActionEvent);
            }
        };
    }
}
