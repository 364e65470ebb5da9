/*
 * Supplies a RIS view-order action with a fixed label, tooltip and icon, and contributes it only
 * to the RIS menu and the RIS toolbar. The action and its handler are built from the RIS
 * preferences before the superclass constructor runs, and the viewer is then passed to
 * registerViewListener. Settings are offered through a single hostname panel bound to the owner,
 * which is cast to RisPreferences.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.JToolBar;

/** Inject MedInformatix-specific RIS View menu. */
public class MedInformatixViewMenu extends ViewOrderTool
{
    private static final String MENU_LABEL = "View in MedInformatix";
    private static final String TOOLTIP = "MedInformatix View Details";
    private static final String ICON_FILE = "medinformatix_ris.png";

    public MedInformatixViewMenu(final Viewer viewer, final RisPreferences risPreferences)
    {
        super(viewer.getContext(), risPreferences, createViewOrderAction(TOOLTIP, MENU_LABEL, IconLoader.getIcon(ICON_FILE), new ViewOrderActionHandler(risPreferences)));
        registerViewListener(viewer);
    }

    @Override
    public boolean addMenuItems(MenuType type, MinimalMenuInterface menuFrame)
    {
        boolean successful = false;
        
        // Any other menu type adds nothing and returns false, so callers can tell whether an item
        // was contributed.
        if (type == MenuCategory.RIS)
        {
            menuFrame.add(createMenuItem(getAction()));
            successful = true;
        }

        return successful;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem site, JToolBar toolBar)
    {
        boolean successful = false;
        
        if (site == ToolBarItem.RIS)
        {
            toolBar.add(createToolBarButton(getAction()));
            successful = true;
        }
        
        return successful;
    }

    @Override
    public ImmutableList getMenuItems()
    {
        return ImmutableList.of(new HostnameSettingsPanel("MedInformatix",
                (RisPreferences) getOwner()));
    }
}
