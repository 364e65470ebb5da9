/*
 * Supplies the layout-protocol configuration widget and nothing else: no menu items, no toolbar
 * items and no reaction to session changes. The widget is created only when the menu context is
 * enabled and the display option is the MG group. Its items are enabled through a check that reads
 * the advanced-layout setting from this view's context on every call, so later changes to that
 * setting take effect.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public class LayoutProtocolMenu extends HelpView {
    public LayoutProtocolMenu(Viewer viewer) {
        super(viewer.getContext());

    }

    @Override
    public ConfigPanel createWidget(MenuContext viewerContext, ViewerSettings settings) {
        if (!viewerContext.isEnabled()) {
            return null;
        }

        // Only show for MG Group
        if (settings.getDisplayOptions() != NameFormatter.MG) {
            return null;
        }

        return new LayoutProtocolsMenu("Layout Protocols", createEnabledCheck(), settings);
    }

    /**
     * Method allows user to hide menu items if Advanced Layout is disabled.
     */
    private Enableable createEnabledCheck() {
        return new Enableable() {
            @Override
            public boolean isEnabled() {
                return AdvancedLayoutHandler.isAdvancedLayoutEnabled(LayoutProtocolMenu.this.getContext());
            }
        };
    }

    @Override
    public boolean addMenuItems(MenuType type, MinimalMenuInterface popup) {
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem button, JToolBar toolbar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry bindings) {
    }
}
