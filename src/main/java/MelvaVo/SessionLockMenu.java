/*
 * Adds a "lock session" item to the session menu and nothing to the toolbar. The item appears only
 * when the bookmark found for the server URL does not match the current username and the context
 * is not read-only. Choosing the item calls setBusy(false) on the context's lock state.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class SessionLockMenu extends HelpView {
    private static final String MENU_LABEL = SessionLockingMessages
            .getLocalizedString("SessionLockingFrameExtender.LockSession.MenuItem");
    private static final ImageIcon ICON = IconLoader.getIcon("locksession.png");

    /**
     * Built once per menu at construction; addMenuItems wraps this same action each time it adds
     * the item.
     */
    private final Action lockAction = createLockAction();

    public SessionLockMenu(ProtocolRepository mainContext) {
        super(mainContext);
    }

    private Action createLockAction() {
        OsxAwareAction onMac = new OsxAwareAction() {
            @Override
            public void executeAction(ActionEvent e) {
                // The anonymous action reaches the enclosing menu's context through the static
                // contextOf helper.
                contextOf(SessionLockMenu.this).getLockState().setBusy(false);
            }
        };

        return ActionBuilder.createAction(MENU_LABEL, ICON, onMac);
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface mmi) {
        // Every other menu type gets nothing, and false tells the caller that no item was added.
        if (menuType != MenuCategory.SESSION) {
            return false;
        }

        if (ServerUrlBookmarks.findBookmark(getContext().getServerUrl()).matchesUsername(getContext().getUsername())) {
            return false;
        }

        if (getContext().isReadOnly()) {
            return false;
        }

        mmi.add(wrapAction(lockAction));
        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem toolbarItemCallback, JToolBar toolbar) {
        return false;
    }

    static ProtocolRepository contextOf(SessionLockMenu menu) {
        return menu.getContext();
    }

}
