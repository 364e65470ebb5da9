/*
 * A menu provider that contributes no menu items. It registers a FusionPresentationLoader as a
 * load handler on the viewer and exposes keyword search over the presentation states that loader
 * returns.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import java.util.Collection;

public class ViewerSearchMenu extends View3DMenuProvider {
    private final FusionPresentationLoader searchIndex = new FusionPresentationLoader();

    public ViewerSearchMenu(Viewer viewer, MenuToolbarHandler menuBarHandler) {
        super(viewer, menuBarHandler);
        viewer.addLoadHandler(this.searchIndex);
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface minimalMenu) {
        // Always false; this provider adds nothing to any menu type.
        return false;
    }

    public Collection search(String keywords) {
        return this.searchIndex.getPresentationStates(keywords);
    }
}
