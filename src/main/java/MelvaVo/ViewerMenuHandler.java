/*
 * Adds menu items and a full-screen shortcut to a viewer window through HelpView hooks.
 * addMenuItems acts only when the help source is a Viewer. It adds a new-session item for SESSION,
 * a check-for-update item for UPDATE outside multi-user mode, and an edit-bookmarks item for
 * BOOKMARKS. It returns true only when it added an item. onSessionChange adds the full-screen key
 * binding to ViewerKeyHandler registries, and no toolbar items are added.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ViewerMenuHandler extends HelpView {
    private HelpSource helpSource;

    public ViewerMenuHandler(HelpSource helpSource) {
        super(helpSource.getContext());
        this.helpSource = helpSource;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem unused, JToolBar toolBar) {
        // Adds nothing to the toolbar and returns false, as addMenuItems does when it adds no
        // item.
        return false;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menuBar) {
        // Help sources that are not a Viewer get no items in any category.
        if (!(this.helpSource instanceof Viewer)) {
            return false;
        }

        if (menuType == MenuCategory.SESSION) {
            menuBar.add(new ActionMenuItem("NEW-SESSION", Hotkey.NEW_SESSION, RemoteMessages.getString("RemoteFrameExtender.NewSession.MenuItem"), IconLoader.getIcon("new-window.png"), 0, new NewSessionAction()));
            return true;
        }

        // In multi-user mode this branch is skipped, no update item is added, and the method ends
        // by returning false.
        if (menuType == MenuCategory.UPDATE && !MultiInstanceManager.isMultiUserMode()) {
            ActionMenuItem item = new ActionMenuItem(
                    "CHECK-FOR-UPDATE",
                    RemoteMessages.getString("RemoteFrameExtender.CheckUpdate.MenuItem"),
                    IconLoader.getIcon("upgrade.png"), 67,
                    new OsxAwareAction() {
                        @Override
                        public void executeAction(ActionEvent event) {
                            // The viewing context comes from the event's source at click time, not
                            // from helpSource.
                            new UpdateLauncher(EventSources.getViewingContext(event)).launch();
                        }
                    }
            );
            menuBar.add(item);
            // The item is still added but greyed out when the help source's context has no active
            // session; this check runs only while the menu is built.
            if (!WorkflowService.getInstance().isActiveSession(this.helpSource.getContext())) {
                item.setEnabled(false);
            }
            return true;
        }
        if (menuType == MenuCategory.BOOKMARKS) {
            menuBar.add(new ActionMenuItem("EDIT-BOOKMARKS", RemoteMessages.getString("RemoteFrameExtender.EditBookmarks.MenuItem"), IconLoader.getIcon("edit-bookmarks.png"), 66, new OsxAwareAction() {
                @Override
                public void executeAction(ActionEvent actionEvent) {
                    final BookmarkWindow window = BookmarkWindow.getInstance();
                    // The bookmark window from getInstance is centred on the help source, then
                    // shown and raised so it is not hidden behind the viewer.
                    GuiUtilities.centerWindowOnParent(helpSource, window);
                    window.show();
                    window.toFront();
                }
            }));

            return true;
        }

        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry sessionKeyHandler) {
        // Only ViewerKeyHandler registries get the binding; key code 78 is N, and modifier value 3
        // combines the Shift (1) and Ctrl (2) masks.
        if (sessionKeyHandler instanceof ViewerKeyHandler) {
            // Ctrl+Shift+N
            sessionKeyHandler.addKeyBinding(KeyStroke.getKeyStroke(78, 3), new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    FullScreenController.setFullScreen(true);
                }
            });
        }

    }
}
