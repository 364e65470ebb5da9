/*
 * Adds the orthogonal MPR action built for a viewer to the 3D toolbar slot, the View menu and the
 * image and series pop-up menus. Each call wraps the one shared action in a new button or menu
 * item, and returning true tells the caller an item was added.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public class View3DToolbarExtension extends HelpView
{
    private final OrthogonalMprAction viewer3DHelper;

    public View3DToolbarExtension(final Viewer viewer)
    {
        super(viewer.getContext());
        this.viewer3DHelper = new OrthogonalMprAction(viewer);
    }

    @Override
    public boolean addToolbarItems(final ToolBarItem opt, final JToolBar target)
    {
        if (opt == ToolBarItem.VIEW3D)
        {
            target.add(createToolBarButton(viewer3DHelper.getAction()));
            return true;
        }
        // Any other toolbar slot gets nothing.
        return false;
    }

    @Override
    public boolean addMenuItems(final MenuType menu, final MinimalMenuInterface target)
    {
        if (menu == MenuCategory.VIEW_MENU)
        {
            target.add(createMenuItem(viewer3DHelper.getAction()));
            return true;
        }
        else if (menu == MenuCategory.IMAGE_POPUP || menu == MenuCategory.SERIES_POPUP)
        {
            target.add(createMenuItem(viewer3DHelper.getAction()));
            return true;
        }
        return false;
    }
}
