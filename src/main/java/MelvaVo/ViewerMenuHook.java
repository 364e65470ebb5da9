/*
 * A menu hook that attaches a reports-menu listener to the viewer's menu bar and adds no menu or
 * toolbar items of its own. The constructor finds the structured report viewer registered for the
 * tool plugin and wraps it, together with the viewer, in a ProgressivePriorLoader that the
 * listener uses.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JMenu;
import javax.swing.JToolBar;

public class ViewerMenuHook extends HelpView
{
    private final ProgressivePriorLoader menuTracker;

    public ViewerMenuHook(Viewer viewer, ToolPlugin toolPlugin)
    {
        // The session's part of the feature must be a StructuredReportViewer, or the cast throws
        // ClassCastException.
        super(viewer.getContext());
        StructuredReportViewer parent = (StructuredReportViewer) getContext().getHandlerFor(toolPlugin);
        this.menuTracker = new ProgressivePriorLoader(viewer, parent);
    }

    @Override
    public void onUpdate(MenuBarBase m)
    {
        // Only a ViewingMenuBar has a reports menu; any other menu bar is left unchanged.
        boolean app = m instanceof ViewingMenuBar;
        if (app)
        {
            JMenu menu = ((ViewingMenuBar) m).getReportsMenu();
            menu.addMenuListener(new ReportsMenuListener(menu, menuTracker));
        }
    }

    @Override
    public boolean addMenuItems(MenuType type, MinimalMenuInterface mmi)
    {
        // Returning false here and in addToolbarItems adds nothing to menus or toolbars.
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem o, JToolBar bar)
    {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry s)
    {
    }

}
