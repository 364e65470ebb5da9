/*
 * Keyed action that puts the email address of the contact selected in the roster table onto the
 * system clipboard. Both actionPerformed and execute read that contact through
 * getOwner().getTable().getSelectedItem(). execute() decides whether the action is enabled, from
 * whether that email is blank.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyEmailAddressAction extends KeyedAction
{
    private static final String ACTION_ID = "copyEmailAddress";
    private static final String NAME_LABEL = "Copy Email Address";

    public CopyEmailAddressAction()
    {
        super(ACTION_ID);
        this.putValue("Name", NAME_LABEL);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // With no selected contact, a warning is logged and the clipboard is left unchanged.
        final RosterContact item = getOwner().getTable().getSelectedItem();
        if (item == null) {
            DebugManager.getDefault().printWarning("Cannot copy email address since there is no entry selected in the roster table");
            return;
        }
        final StringSelection selection = new StringSelection(item.getEmail());
        // Passing null as the clipboard owner means nothing is notified when other contents later
        // replace this selection.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }

    @Override
    public void execute()
    {
        final RosterContact item = getOwner().getTable().getSelectedItem();
        if (item == null) {
            return;
        }
        // With nothing selected, execute() returns above and leaves the enabled state as it was.
        // Otherwise a blank email, as StringCheck judges it, disables the action.
        setEnabled(!StringCheck.isStringBlank(item.getEmail()));
    }
}
