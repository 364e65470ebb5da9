/*
 * Swing action labelled "Remove" and bound to the Delete key, which removes the roster table's
 * selected entry from the owner's roster; when nothing is selected it only logs a warning.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RemoveRosterEntryAction extends KeyedAction {

    private static final String ACTION_ID = "removeFromRoster";
    private static final String DISPLAY_NAME = "Remove";

    public RemoveRosterEntryAction() {
        super(ACTION_ID);

        putValue(Action.NAME, DISPLAY_NAME);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void execute() {
    }

    /**
     * The work happens here rather than in execute, which is empty; the owner must supply both the
     * roster table and the roster.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        RosterTable2 table = getOwner().getRosterTable();
        RosterContact selectedEntry = table.getSelectedEntry();
        if (selectedEntry == null) {
            DebugManager.getDefault().printWarning("Cannot remove entry from roster since there is no entry selected in the roster table.");
            return;
        }
        getOwner().getRoster().removeEntry(selectedEntry);
    }
}
