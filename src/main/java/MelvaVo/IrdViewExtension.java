/*
 * Adds a single order-viewing action to RIS menus and PACS toolbars and offers a hostname settings
 * panel for it. The action is built from a fixed title, label and icon, with a handler tied to the
 * RIS preferences.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

/**
 * Adds one action to the RIS menu and to the PACS toolbar. Each method returns true only when
 * it added an item.
 */
public class IrdViewExtension extends ViewOrderTool {
    private static final String TITLE = "IRD View Details";
    private static final String LABEL = "View in IRD RIS";
    private static final String ICON_FILE = "ird_ris.png";

    public IrdViewExtension( ProtocolRepository repository, RisPreferences preferences ) {
        // The action is built inside the super call, so only the static constants and constructor
        // arguments are available to it.
        super(repository, preferences, createViewOrderAction(TITLE, LABEL, IconLoader.getIcon(ICON_FILE), new ViewOrderActionHandler(preferences)));
    }

    @Override
    public boolean addMenuItems( MenuType menuType, MinimalMenuInterface menu ) {
        if (menuType == MenuCategory.RIS) {
            menu.add(wrapAction(getAction()));
            return true;
        }
        return false;
    }

    @Override
    public boolean addToolbarItems( ToolBarItem toolbarItem, JToolBar bar ) {
        if (toolbarItem == ToolBarItem.PACS) {
            bar.add(createToolbarButton(getAction()));
            return true;
        }
        return false;
    }

    @Override
    public ImmutableList getMenuItems() {
        // The owner is cast to RisPreferences; an owner of any other type throws
        // ClassCastException.
        return ImmutableList.of(new HostnameSettingsPanel("Ird", (RisPreferences) getOwner()));
    }
}
