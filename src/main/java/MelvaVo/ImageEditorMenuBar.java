/*
 * Builds the menu bar of a ViewerFrame by filling the MenuBarBase hooks: category items for file,
 * view, edit and help, a close-window item, and the menus placed in a fixed order. populateMenuBar
 * attaches and registers the bar, then leaves every menu disabled.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;

/**
 * ImageEditorMenuBar provides the menu bar of a ViewerFrame.
 */
public class ImageEditorMenuBar extends MenuBarBase {
    private JMenu editMenu;

    public ImageEditorMenuBar(ViewerFrame frame2) {
        super(frame2);
    }

    public JMenu getFileMenu() {
        return fileMenuContent;
    }

    @Override
    public void initialize() {

        super.initialize();

        // The edit menu is created after the base setup and kept in a field, since populateMenuBar
        // adds it to the bar through that field.
        createEditMenu();
    }

    private void createEditMenu() {
        // 'E' is passed as the menu's mnemonic character.
        editMenu = createMenu(Messages.localize("ImageEditorMenuBar.Edit.Menu.Label"), 'E');
        addCategoryItems(MenuCategory.EDIT, editMenu);
    }

    @Override
    public void createLinkHandler() {
        // The link menu is a ViewerMenu built on the context, which this cast requires to be a
        // ViewerFrame.
        viewLinkMenu = new ViewerMenu((ViewerFrame) context);
    }

    @Override
    public void onCreated() {
    }

    @Override
    public void populateMenuBar() {
        // The order of these adds sets the left-to-right order of the menus on the bar.
        getMenuBar().add(fileMenuContent);
        getMenuBar().add(displayMenu);
        getMenuBar().add(editMenu);
        getMenuBar().add(toolsMenu);
        getMenuBar().add(viewLinkMenu);
        getMenuBar().add(helpMenu);

        addMenuBar(getMenuBar());

        context.addMenuItem(this);

        // This runs last, after the bar is attached and registered. refreshMenus is empty
        // here, so nothing in this class re-enables the menus.
        setMenuEnabled(false); // disable all menu by default
    }

    @Override
    public void createActions() {
        super.createActions();

        OsxAwareAction win = new OsxAwareAction() {
            @Override
            public void executeAction(ActionEvent event) {
                final String commandStr = event.getActionCommand();
                assert (commandStr.equals("CLOSE-WINDOW"));
                // The frame comes from the event's viewing context rather than from the bar's own
                // context.
                final ViewerFrame viewerFrame =
                        (ViewerFrame) EventSources.
                        getViewingContext(event);
                viewerFrame.hideFrame();
            }
        };

        // closeWindowItem is set here and added in populateFileMenu, so createActions has to run
        // before the file menu is filled.
        closeWindowItem = new ActionMenuItem("CLOSE-WINDOW",
                Messages.localize("ImageEditorMenuBar.CloseWindow.MenuItem.Label"),
                IconLoader.getIcon("close-window.png"),
                0, win);
    }

    @Override
    public void populateFileMenu() {
        addCategoryItems(MenuCategory.FILE, fileMenuContent);
        addCategoryItems(MenuCategory.FILE_SECONDARY, fileMenuContent);
        fileMenuContent.addSeparator();
        fileMenuContent.add(closeWindowItem);
    }

    @Override
    public void populateDisplayMenu() {
        addCategoryItems(MenuCategory.VIEW, displayMenu);
        displayMenu.add(displayItemOne);
        displayMenu.add(displayItemTwo);
    }

    @Override
    public void populateHelpMenu() {
        helpMenu.add(helpItem);
        addCategoryItems(MenuCategory.HELP, helpMenu);
    }

    @Override
    public void refreshMenus(boolean enabled) {
    }

    @Override
    public void cleanup() {
    }

}
