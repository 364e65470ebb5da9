/*
 * Builds the OK/Cancel strip for a view editor: a right-aligned row that holds a warning message
 * label and a toolbar with two actions. Both actions complete the same AsyncReturn. OK gives the
 * host's key as the result. Cancel gives a cancel result, but first asks whether to discard
 * changes when the host is valid. The message and the buttons can be shown, hidden or disabled
 * independently.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ViewEditorActions
{
    private final static String OK_LABEL = "OK";
    private final static String CANCEL_LABEL = "Cancel";
    private static final ImageIcon WARNING_ICON = IconLoader.getIcon("warning.png");

    private final JComponent root;
    private final JLabel messageLabel;
    private final Action okAction;
    private final Action cancelAction;
    private final JPanel buttonPanel;

    private ViewEditorActions(AsyncReturn ar, KeyedValue host)
    {
        okAction = createOkAction(OK_LABEL, ar, host);
        cancelAction = createCancelAction(CANCEL_LABEL, ar, host);
        // Must be created before createButtonPanel runs, because that method adds the messageLabel
        // field to the panel.
        messageLabel = createMessageLabel();
        buttonPanel = ViewEditorPanels.createToolbar(okAction, cancelAction);
        root = createButtonPanel(buttonPanel);
    }

    public static ViewEditorActions create(AsyncReturn ar, KeyedValue host)
    {
        return new ViewEditorActions(ar, host);
    }

    public JComponent getComponent()
    {
        return root;
    }

    public  void setButtonsVisible(boolean buttonsVisible)
    {
        /**
         * In case visible = false and root's prefered size is different from size, keep the size for next time.
         */
        if (!buttonsVisible && (!root.getPreferredSize().equals(root.getSize())))
        {
            root.setPreferredSize(root.getSize());
        }
        buttonPanel.setVisible(buttonsVisible);
    }

    public void setOkEnabled(boolean enabled)
    {
        okAction.setEnabled(enabled);
    }

    public void setCancelEnabled(boolean enabled)
    {
        cancelAction.setEnabled(enabled);
        // The message label is greyed out together with the Cancel button.
        messageLabel.setEnabled(enabled);
    }

    public void setMessage(String message)
    {
        // Blank text, as judged by StringCheck.isStringBlank, clears both the text and the icon
        // instead of showing an empty warning.
        if (StringCheck.isStringBlank(message))
        {
            clearMessage();
            return;
        }

        messageLabel.setText(message);
        messageLabel.setIcon(WARNING_ICON);
    }

    public void clearMessage()
    {
        messageLabel.setText("");
        messageLabel.setIcon(null);
    }

    private Action createOkAction(final String label, final AsyncReturn ar, final KeyedValue host)
    {
        return new AbstractAction(label)
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Completes the editor with the host's current key as its result.
                ar.set(AsyncResult.result(host.getKey()));
            }
        };
    }

    private Action createCancelAction(final String label, final AsyncReturn ar, final KeyedValue host)
    {
        return new AbstractAction(label)
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An invalid host cancels at once; a valid one asks first, and any answer other
                // than OK leaves the editor open.
                if (!host.isValid() || confirmDiscardChanges(label))
                {
                    ar.set(AsyncResult.cancel());
                }
            }
        };
    }

    private boolean confirmDiscardChanges(String title)
    {
        // The dialog is parented to the window holding this strip and titled with the Cancel
        // label. Only OK_OPTION counts as consent, so closing the dialog counts as no.
        return MultiMonitorOptionDialog.showConfirmDialog(SwingUtilities
                .windowForComponent(getComponent()), "All the current changes will be lost. Continue?",
                title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
    }

    private JLabel createMessageLabel()
    {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }

    private JPanel createButtonPanel(JPanel buttonPanel)
    {
        JPanel root = new JPanel(new BorderLayout());
        // The FlowLayout set here replaces the BorderLayout given to the constructor. It lays out
        // the label and then the toolbar from left to right, aligned right, with a 5 px horizontal
        // gap and no vertical gap.
        root.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        root.add(messageLabel, BorderLayout.CENTER);
        root.add(buttonPanel, BorderLayout.EAST);
        root.validate();
        return root;
    }

}
