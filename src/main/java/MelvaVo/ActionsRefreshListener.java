/*
 * Listens for events and, on each one it receives, re-applies the menu's first and second entries
 * to its two toolbar actions and resets the toolbar.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

public class ActionsRefreshListener implements EventListener {
    /**
     * The menu whose actions are reconfigured; it is also the object that registers this listener.
     */
    public final ProMedicusMenu menu;

    ActionsRefreshListener(ProMedicusMenu menu) {
        this.menu = menu;
    }

    @Override
    public void eventReceived(EventObject event) {
        ProMedicusMenu.refreshActions(menu);
    }
}
