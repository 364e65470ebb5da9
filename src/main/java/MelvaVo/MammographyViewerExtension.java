/*
 * Adds mammography tools to a viewer. It puts the orientation action into layout menus, pie menus
 * and the toolbar, a user-guide entry into the help menu, and a sequence protocol panel into MG
 * displays. The constructor builds shared state in order: preferences and the current orientation
 * come first, then the overlay sync object, which the actions and popup need. It registers two
 * event listeners, which are removed again when the viewer closes. One listener hides overlays
 * while a toggle is active and then restores them. The other reapplies an MG hanging protocol when
 * the anatomical orientation changes.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class MammographyViewerExtension extends HelpView
{
    public MammographyViewerExtension(Viewer viewer1)
    {
        super(viewer1.getContext());
        this.viewer = viewer1;
        preferences = getContext().getDisplaySettings().getPreferenceNode();
        currentOrientation = getContext().getAnatomicalOrientation();
        overlayMenu = new ViewerStateSync(viewer1, preferences);
        orientationAction = QuarterMagnificationTool.createKeyAction(viewer1, preferences, getOverlayMenu());
        magnificationAction = ActionBuilder.createDropdownAction("Quarter Magnification Mode");
        // The magnification dropdown starts disabled. The state callback set below enables it and
        // the orientation action together.
        magnificationAction.setEnabled(false);
        popupMenu = QuarterMagnificationTool.createMagnificationMenu(getOverlayMenu(), orientationAction, viewer1, preferences);
        QuarterMagnificationTool.updateToolAction(preferences, orientationAction);
        overlayMenu.setStateListener(createOverlayCallback());
        // The accessor is bound to this viewer, so toggle events owned by other viewers are
        // ignored.
        overlayListener = createOverlayListener(createOverlayStateAccessor(viewer1));
        viewer1.addEventListener(ToggleEvent.class, overlayListener);
        guideAction = createGuideAction((ToolContext)viewer1);
        orientationListener = createOrientationListener(viewer1);
        viewer1.addEventListener(NotificationEvent.class, orientationListener);
        // On close, the exact listener instances that were registered are fetched back through the
        // static accessors and removed.
        viewer1.addViewerListener(new ViewerListener() {

            @Override
            public void onClosed(Viewer viewer)
            {
                viewer.removeEventListener(NotificationEvent.class, orientationListenerOf(MammographyViewerExtension.this));
                viewer.removeEventListener(ToggleEvent.class, overlayListenerOf(MammographyViewerExtension.this));
            }
        });
    }

    private JButton createToolButton()
    {
        // The toolbar button pairs the magnification dropdown action with its popup menu.
        return new ToolbarComponent(magnificationAction, popupMenu, getContext().getDisplaySettings());
    }

    /**
     * Returns true only for the layout and help categories, telling the caller that an item was
     * added.
     */
    @Override
    public boolean addMenuItems(MenuType category, MinimalMenuInterface inserter)
    {
        if(category == MenuCategory.LAYOUT)
        {
            inserter.add(createMenuItem(orientationAction));
            return true;
        }
        if(category == MenuCategory.HELP)
        {
            inserter.add(createMenuItem(guideAction));
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public void addPieMenuItems(Modality mod, MenuType category, MinimalPieMenuInterface inserter)
    {
        if(mod == Modality.MG && category == MenuCategory.LAYOUT)
        {
            PieMenuItem item = new PieMenuItem(orientationAction);
            item.setPrimary(true);
            inserter.add(item);
        }
    }

    @Override
    public boolean addToolbarItems(ToolBarItem category, JToolBar popup)
    {
        if(category != ToolBarItem.LAYOUT)
        {
            return false;
        } else
        {
            popup.add(createToolBarButton(orientationAction));
            popup.add(createToolButton());
            return true;
        }
    }

    @Override
    public ConfigPanel createWidget(MenuContext context, ViewerSettings settings)
    {
        // A panel is made only when the menu context is active and the display options are MG;
        // otherwise null means no widget.
        if(!context.isActive())
            return null;
        if(settings.getDisplayOptions() == NameFormatter.MG)
            return new SequenceProtocolPanel(getContext(), context, ProtocolManagerMenu.findAction(viewer));
        else
            return null;
    }

    private static Action createGuideAction(final ToolContext topic)
    {
        OsxAwareAction action = new OsxAwareAction() {

            @Override
            public void executeAction(ActionEvent event)
            {
                HelpActionHandler.openDocument(topic, "Mammography_Viewer_User_Guide.pdf", "Mammography User Guide (PDF)");
            }
        };
        return ActionBuilder.createMenuAction("Mammography User Guide (PDF)", "Mammography User Guide (PDF)", IconLoader.getIcon("document.png"), action);
    }

    public static boolean isMammography(Viewer viewer)
    {
        // True when the current user's privilege list contains the mammography feature privilege.
        return viewer.getContext().getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.ENABLE_MAMMOGRAPHY_FEATURES);
    }

    private ViewerStateSync getOverlayMenu()
    {
        return overlayMenu;
    }

    private void setControlsEnabled(boolean enabled)
    {
        orientationAction.setEnabled(enabled);
        magnificationAction.setEnabled(enabled);
    }

    private StateListener createOverlayCallback()
    {
        return new StateListener() {

            @Override
            public void onStateChanged(boolean enabled)
            {
                applyControlsState(MammographyViewerExtension.this, enabled);
            }
        };
    }

    public static MammographyViewerOverlayStateAccessor createOverlayStateAccessor(final Viewer viewer)
    {
        return new MammographyViewerOverlayStateAccessor() {

            @Override
            public void setOverlayState(ImageDisplayMode state)
            {
                viewer.getImageLayout().setOverlayMode(state);
            }

            @Override
            public ImageDisplayMode getOverlayState()
            {
                return viewer.getImageLayout().getOverlayMode();
            }

            @Override
            public boolean matchesViewer(Viewer candidate)
            {
                return viewer == candidate;
            }
        };
    }

    /**
     * Works as a nesting counter. The first active toggle caches the current overlay mode and
     * turns overlays off. Each inverse flag lowers the count, and at zero the cached mode is
     * restored and forgotten. The count is clamped to 0..2, so three on-toggles followed by two
     * off-toggles restore the mode, and extra off-toggles never make it negative.
     */
    public static EventListener createOverlayListener(final MammographyViewerOverlayStateAccessor accessor)
    {
        return new EventListener() {

            @Override
            public void eventReceived(EventObject event)
            {
                if(!(event instanceof ToggleEvent))
                    return;
                ToggleEvent toggle = (ToggleEvent)event;
                if(!accessor.matchesViewer(toggle.getOwner()))
                    return;
                // One event may carry both flags. The flag branch runs first, then the inverse
                // branch.
                if(toggle.getFlag())
                {
                    // Caches only once, so a nested toggle never overwrites the saved mode with
                    // OFF.
                    if(cachedStateApplied == null && toggledCount == 0)
                    {
                        cachedStateApplied = accessor.getOverlayState();
                        DebugManager.getDefault().printDebug((new StringBuilder()).append("Caching overlay state: ").append(cachedStateApplied).toString());
                    }
                    accessor.setOverlayState(ImageDisplayMode.OFF);
                    toggledCount++;
                    toggledCount = Math.min(2, toggledCount);
                }
                if(toggle.getInverseFlag())
                {
                    toggledCount--;
                    toggledCount = Math.max(toggledCount, 0);
                    if(cachedStateApplied != null && toggledCount == 0)
                    {
                        accessor.setOverlayState(cachedStateApplied);
                        DebugManager.getDefault().printDebug((new StringBuilder()).append("Restoring overlay state to ").append(cachedStateApplied).toString());
                        cachedStateApplied = null;
                    }
                }
            }

            // Each call to createOverlayListener gets its own cache and counter.
            private ImageDisplayMode cachedStateApplied = null;
            private int toggledCount = 0;
        };
    }

    private EventListener createOrientationListener(final Viewer viewer)
    {
        return new EventListener() {

            @Override
            public void eventReceived(EventObject event)
            {
                // Any event triggers this check, but nothing happens unless the context's
                // orientation differs from the last one recorded.
                AnatomicalOrientation newOrientation = viewer.getContext().getAnatomicalOrientation();
                if(getOrientation(MammographyViewerExtension.this) == newOrientation)
                    return;
                HangingProtocolController vc = viewer.getHangingProtocolController();
                ProtocolSearchRequest current = vc.getLayoutProtocol();
                // The layout is reapplied only for an MG protocol, but the recorded orientation is
                // updated in every case.
                if(current.getKind() == NameFormatter.MG)
                {
                    DebugUtilities.printTrace((new StringBuilder()).append("Reapply SequenceProtocol as Mammography Anatomical Orientation changed from ").append(getOrientation(MammographyViewerExtension.this)).append(" to ").append(newOrientation).toString());
                    vc.applyCurrentLayout();
                }
                // Updated after the trace, so the trace still shows the old orientation.
                MammographyViewerExtension.setOrientationOf(MammographyViewerExtension.this, newOrientation);
            }
        };
    }

    public static EventListener orientationListenerOf(MammographyViewerExtension extension)
    {
        return extension.orientationListener;
    }

    public static EventListener overlayListenerOf(MammographyViewerExtension extension)
    {
        return extension.overlayListener;
    }

    public static void applyControlsState(MammographyViewerExtension extension, boolean enabled)
    {
        extension.setControlsEnabled(enabled);
    }

    public static AnatomicalOrientation getOrientation(MammographyViewerExtension extension)
    {
        return extension.currentOrientation;
    }

    public static AnatomicalOrientation setOrientationOf(MammographyViewerExtension extension, AnatomicalOrientation orientation)
    {
        return extension.currentOrientation = orientation;
    }

    private final Viewer viewer;
    private final ViewerStateSync overlayMenu;
    private final JPopupMenu popupMenu;
    private final Action magnificationAction;
    private final Action orientationAction;
    private final EventListener overlayListener;
    private final Action guideAction;
    private final EventListener orientationListener;
    private final PreferenceNodeInterface preferences;
    /**
     * The last orientation seen and the only non-final field; the orientation listener updates it.
     */
    private AnatomicalOrientation currentOrientation;
}
