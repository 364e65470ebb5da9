/*
 * Wraps a "CLOSE-ALL" menu item bound to this action. Running the action clears the series of the
 * viewer the event came from, and setCloseAllEnabled toggles the item.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

public class CloseAllAction extends OsxAwareAction {
    private ActionMenuItem closeAllItem;

    private final String label;

    public CloseAllAction(String label) {
        this.label = label;
        createCloseAllItem();
    }

    /**
     * Calling this again replaces the item, so setCloseAllEnabled no longer controls a reference
     * obtained earlier from getCloseAllItem.
     */
    public void createCloseAllItem() {
        closeAllItem = new ActionMenuItem("CLOSE-ALL", label,
                IconLoader.getIcon("removeall.png"), 65,
                this);
    }

    public void executeAction(ActionEvent e) {
        closeDocument(EventSources.getWindowFrom(e));
    }

    public ActionMenuItem getCloseAllItem() {
        return closeAllItem;
    }

    public void setCloseAllEnabled(boolean enable) {
        closeAllItem.setEnabled(enable);
    }

    private void closeDocument(Viewer viewer) {
        if (viewer.getModel().hasSeries()) {
            viewer.getModel().clearSeries();
        }
    }
}
