/*
 * Toolbar tool that sets the inversion flag of viewer viewports, with labels for inverting all
 * images or only the selected one. The base class is told to react to ImageViewInvertEvent, and
 * for each such event createHandler builds a ColourmapInverter for the view that raised it. The
 * toolbar button pairs a dropdown action with a popup of the linked mode and single mode actions.
 * setLinkedMode keeps that action's selected state equal to the mode it receives.
 */
package MelvaVo;

import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class InvertSynchronizationTool extends BaseTool
{
    private static final ImageIcon INVERT_ALL_ICON = IconLoader.getIcon("invertLink_24.png"); //$NON-NLS-1$
    private static final String INVERT_ALL_LABEL = "Invert all images";
    private static final ImageIcon INVERT_SELECTED_ICON = IconLoader.getIcon("invert.png");

    private static final String INVERT_SELECTED_LABEL = "Invert selected image";

    private final Action synchronizationAction;
    private final JPopupMenu synchronizationMenu;

    public InvertSynchronizationTool(Viewer viewer)
    {
        super(viewer, ImageViewInvertEvent.class, new LinkGroupViewsFinder(), true, null, null, null, INVERT_ALL_LABEL, INVERT_ALL_ICON, INVERT_SELECTED_LABEL, INVERT_SELECTED_ICON);
        // The action and the menu are built once here and shared by every button that
        // createToolButton makes, so a selected state set on the action applies to all of those
        // buttons.
        this.synchronizationAction = this.createSynchronizationAction();
        this.synchronizationMenu = this.createSynchronizationMenu();
    }

    @Override
    public boolean isSelectedFor(ViewportTool viewport)
    {
        // Selected means the viewport is currently inverted; setSelectedFor writes the same flag.
        return viewport.isInverted();
    }


    @Override
    public void setSelectedFor(ViewportTool viewport, boolean enabled)
    {
        viewport.setInverted(enabled);
    }


    @Override
    public LinkedViewHandler createHandler(EventObject evt)
    {
        // Assumes the event is an ImageViewInvertEvent, the class passed to super; any other type
        // throws ClassCastException.
        return this.createModeChange((ImageViewInvertEvent) evt);
    }


    public LinkedViewHandler createModeChange(ImageViewInvertEvent event)
    {
        // The inverter is bound to the view that raised the event and records whether a user
        // started it.
        return new ColourmapInverter(event.getSource(), event.isUserInitiated());
    }


    @Override
    public boolean addToToolBar(ToolBarItem item, JToolBar toolBar)
    {
        // Any other toolbar item is declined with false, and the toolbar is left untouched.
        if (item != ToolBarItem.INVERT_BUTTON) return false;
        toolBar.add(this.createToolButton());

        return true;
    }


    @Override
    public void setLinkedMode(boolean inverted, boolean userInitiated)
    {
        super.setLinkedMode(inverted, userInitiated);
        ActionBuilder.setSwingSelected(this.synchronizationAction, inverted);
    }


    private JPopupMenu createSynchronizationMenu()
    {
        JPopupMenu popup = new JPopupMenu("Invert Synchronization Mode");
        popup.add(HelpView.createMenuItem(getLinkedModeAction()));
        popup.add(HelpView.createMenuItem(getSingleModeAction()));
        return popup;
    }


    private Action createSynchronizationAction()
    {
        Action action = ActionBuilder.createDropdownAction("Invert Synchronization Mode");
        // Starts unselected until setLinkedMode is called.
        ActionBuilder.setSwingSelected(action, false);
        return action;
    }


    private ToolbarComponent createToolButton()
    {
        return new ToolbarComponent(this.synchronizationAction, this.synchronizationMenu, this.getViewer().getDisplaySettings());
    }
}
