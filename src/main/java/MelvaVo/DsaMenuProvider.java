package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

/**
 * The DSA (digital subtraction angiography) item of a viewer: in its image tools menu and on its
 * image manipulation tool bar.
 */
public class DsaMenuProvider extends HelpView
{
    private final DsaViewAction action;

    public DsaMenuProvider(Viewer viewer)
    {
        super(viewer.getContext());
        // One action backs both the menu item and the tool bar button.
        action = new DsaViewAction(viewer);
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu)
    {
        // Any other menu gets nothing, and false reports that no item was added.
        if (menuType != MenuCategory.IMAGE_TOOLS)
        {
            return false;
        }
        menu.add(action.getMenuItem());
        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem toolBarItem, JToolBar toolBar)
    {
        // Only the manipulation tool bar gets the button.
        if (toolBarItem != ToolBarItem.MANIPULATION)
        {
            return false;
        }
        toolBar.add(action.getToolbarButton());
        return true;
    }
}
