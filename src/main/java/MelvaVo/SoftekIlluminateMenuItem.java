/*
 * Offers one action, OpenPatientAction over the given IlluminateTool, as a menu item and a toolbar
 * button, plus a host and port settings panel for the same tool. The action is built once and
 * shared by both entries, so onActivate enables or disables them together.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Menu item for opening the current patient in Softek Illuminate.
 */
public class SoftekIlluminateMenuItem extends HelpView
{
    private static final String label = "View in Softek Illuminate";
    private static final String tooltip = "View in Softek Illuminate";
    private static final String iconName = "softek_illuminate.png";

    private final IlluminateTool illuminateTool;
    private final Action action;

    /**
     * Constructor that creates the relevant action for this menu item.
     */
    public SoftekIlluminateMenuItem(Viewer viewer, IlluminateTool toolFactory)
    {
        super(viewer.getContext());
        this.illuminateTool = toolFactory;
        // Built after the tool field is set, because createAction reads it.
        this.action = createAction();
    }

    private Action createAction()
    {
        return ActionBuilder.createAction("open-patient", label, tooltip, IconLoader.getIcon(iconName),
                                          (Integer) null, (KeyStroke) null, new OpenPatientAction(illuminateTool));
    }

    @Override
    public boolean addMenuItems(MenuType type, MinimalMenuInterface menuBar)
    {
        // Only the EXTERNAL_VIEWERS category gets the item; true reports it was added, false means
        // nothing was added.
        if (type == MenuCategory.EXTERNAL_VIEWERS)
        {
            menuBar.add(createMenuItem(action));
            return true;
        }
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem type, JToolBar toolbar)
    {
        // Only the RIS toolbar gets the button, with the same true or false result as the menu.
        if (type == ToolBarItem.RIS)
        {
            toolbar.add(createToolbarButton(action));
            return true;
        }
        return false;
    }

    @Override
    public ImmutableList getMenuItems()
    {
        // A single settings panel, titled with the viewer name and tied to the same tool as the
        // action.
        return ImmutableList.of(new HostnamePortPanel("Softek Illuminate", illuminateTool));
    }

    @Override
    public void onActivate(boolean on)
    {
        action.setEnabled(on);
    }
}
