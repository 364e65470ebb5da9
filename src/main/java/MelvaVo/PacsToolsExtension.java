/*
 * Adds a PACS menu, a PACS toolbar button and drop-down, and a settings panel, all built through a
 * GeAwToolMenu that is made from the title, viewer and config. Each add method returns true only
 * for its own PACS category, and only when the components it needs are non-null.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JToolBar;

public class PacsToolsExtension extends HelpView {
    private final Viewer owner;
    private final ConfigSettings context;
    private final GeAwToolMenu menuHandler;

    public PacsToolsExtension(String title, Viewer owner, ConfigSettings config) {
        super(owner.getContext());
        this.owner = owner;
        this.context = config;
        menuHandler = new GeAwToolMenu(context, this.owner, title);
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Other categories return false and get nothing added.
        if (menuType == MenuCategory.PACS) {
            final JMenu menuItem = menuHandler.getMenu();
            if (menuItem == null) {
                return false;
            }
            menu.add(menuItem);
            return true;
        }
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem nav2ToolBarItem, JToolBar bar) {
        if (nav2ToolBarItem == ToolBarItem.PACS) {

            AbstractButton launchButton = menuHandler.createButton();
            ToolbarComponent dropDown = menuHandler.createToolbarEntry();
            // Nothing is added unless both parts exist, so the toolbar never gets only half of the
            // pair.
            if (launchButton == null || dropDown == null) {
                return false;
            }
            bar.add(launchButton);
            bar.add(dropDown);

            return true;
        }
        return false;
    }

    @Override
    public ImmutableList getMenuItems() {
        // A new panel is built on every call.
        return ImmutableList.of(new GeAwConfigPanel(context));
    }
}
