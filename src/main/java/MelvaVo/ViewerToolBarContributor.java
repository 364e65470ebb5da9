/*
 * Extends the 3D view menu provider with entries from the PeerVueConfig configuration: menu items
 * for the provider menu and one toolbar button.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/**
 * Adds the menu items and the toolbar button of the source provider.
 */
public class ViewerToolBarContributor extends View3DMenuProvider {

    private final PeerVueConfig sourceProvider;

    public ViewerToolBarContributor(Viewer viewer, ModelExtension viewerConfig) {
        super(viewer, viewerConfig);
        // Throws ClassCastException unless the configuration is a PeerVueConfig.
        this.sourceProvider = (PeerVueConfig) viewerConfig;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Only the provider menu category is handled; other categories return false without adding
        // anything.
        if (menuType != MenuCategory.PROVIDER_MENU) {
            return false;
        } else {
            return this.sourceProvider.addMenuItems(menu);
        }
    }

    @Override
    public boolean addToolbarItems(ToolBarItem category, JToolBar toolbar) {
        // The button is added only when the superclass added its items and the configuration
        // supplies a component; otherwise false is returned.
        if (!super.addToolbarItems(category, toolbar)) {
            return false;
        } else {
            ToolbarComponent button = this.sourceProvider.createMenuEntry();
            if (button == null) {
                return false;
            }
            toolbar.add(button);
            return true;
        }
    }
}
