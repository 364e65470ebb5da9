/*
 * Help view contribution that adds nothing to menus or toolbars and ignores session changes. Its
 * only content is a hostname settings panel built from its title and preferences.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

public class ToolbarContributor extends HelpView {
    private final RisPreferences model;
    private final String title;

    public ToolbarContributor(String title, ProtocolRepository eventBus, RisPreferences model) {
        super(eventBus);
        this.title = title;
        this.model = model;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem item, JToolBar toolbar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry registry) {
    }

    @Override
    public ImmutableList getMenuItems() {
        // A new panel is created on each call and wrapped in an immutable one-element list.
        return ImmutableList.of(new HostnameSettingsPanel(title, model));
    }
}
