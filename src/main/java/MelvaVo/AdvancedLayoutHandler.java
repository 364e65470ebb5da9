/*
 * Contributes advanced layout controls to a viewer's menus: a checkable menu item that flips a
 * stored per-user preference, and two buttons for editing and capturing a layout protocol. The
 * preference counts as on only when the user holds the advanced-layout privilege, and it falls
 * back to true when unset. The active flag set by onActivate is shared state: a listener
 * registered on the viewer re-runs onActivate with the current flag on each event, so the capture
 * button's enabled state and tooltip are recomputed against the viewer's current protocol and
 * layout. The buttons exist only after addMenuItems has handled LAYOUT_TOOLS, and onActivate skips
 * them until then.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.text.MessageFormat;
import java.util.EventObject;

import javax.swing.JToolBar;

public class AdvancedLayoutHandler extends HelpView {
    private AdvancedLayoutAction layoutMenuListener;
    private AdvancedLayoutMenuItem advancedLayoutItem = null;
    private ActionMenuItem editProtocolButton;
    private ActionMenuItem captureLayoutButton;
    private EventListener layoutChangeListener;
    /**
     * Holds the last value passed to onActivate, starting false; the viewer listener reads it to
     * replay the current state.
     */
    private boolean active;

    public AdvancedLayoutHandler(Viewer viewer) {
        super(viewer.getContext());
        layoutMenuListener = new AdvancedLayoutAction(this);
        layoutChangeListener = new EventListener() {
            public void eventReceived(EventObject event) {
                onActivate(isActive(AdvancedLayoutHandler.this));
            }
        };
        viewer.addEventListener(DefaultToolExtension.class,  layoutChangeListener);
    }

    /**
     * Returns null, so no widget is built, when the menu context refuses widgets or the display
     * option is UNKNOWN or MG; any other option gets the layout protocols menu. The enabled check
     * is an anonymous object, so privilege and preference are read each time the menu asks, not
     * fixed when the widget is built.
     */
    public ConfigPanel createWidget(MenuContext menuContext, ViewerSettings viewerSettings) {
        if (!menuContext.canCreateWidget()) {
            return null;
        }
        if (viewerSettings.getDisplayOptions() != NameFormatter.UNKNOWN &&
                viewerSettings.getDisplayOptions() != NameFormatter.MG) {
            Enableable enabledStatus = new Enableable() {
                public boolean isEnabled() {
                    return isProtocolAvailable(AdvancedLayoutHandler.this);
                }
            };
            return new LayoutProtocolsMenu("Layout Protocols", enabledStatus, viewerSettings);
        }
        return null;
    }

    /**
     * Handles only the two layout categories; returning false for any other type tells the caller
     * nothing was added.
     */
    public boolean addMenuItems(MenuType type, MinimalMenuInterface menu) {
        if (type == MenuCategory.LAYOUT_OPTIONS) {
            return addAdvancedLayoutItem(menu);
        } else if (type == MenuCategory.LAYOUT_TOOLS) {
            return addProtocolButtons(menu);
        }
        return false;
    }

    private boolean addAdvancedLayoutItem(MinimalMenuInterface menu) {
        menu.add(getAdvancedLayoutItem());
        return true;
    }

    /**
     * Builds fresh buttons on each call and replaces the fields, so onActivate and
     * setEditProtocolEnabled act on the most recently added pair. Both start disabled: capture is
     * enabled later by onActivate, and edit only through setEditProtocolEnabled.
     */
    private boolean addProtocolButtons(MinimalMenuInterface menu) {
        editProtocolButton = new ActionMenuItem("EDIT_LAYOUT_PROTOCOL", "Edit Current Layout Protocol", IconLoader.getIcon("advanced-layout.png"), 0,  new LayoutProtocolActionHandler());
        editProtocolButton.setEnabled(false);
        menu.add(editProtocolButton);

        captureLayoutButton = new ActionMenuItem("CAPTURE_LAYOUT_PROTOCOL", "Capture Layout", IconLoader.getIcon("capture.png"), 0,  new LayoutProtocolActionHandler());
        captureLayoutButton.setEnabled(false);
        menu.add(captureLayoutButton);
        return true;
    }

    /**
     * Built on first use and reused afterwards; its check mark comes from the preference at that
     * moment and is then kept in step by setAdvancedLayoutEnabled.
     */
    private AdvancedLayoutMenuItem getAdvancedLayoutItem() {
        if (advancedLayoutItem == null) {
            advancedLayoutItem = new AdvancedLayoutMenuItem("ADVANCED-LAYOUT", "Advanced Layout Management", IconLoader.getIcon("advanced-layout.png"), Integer.valueOf(0), Boolean.valueOf(isPreferenceEnabled()),layoutMenuListener);
        }
        return advancedLayoutItem;
    }

    /**
     * Writes the new value under the series preference node, then updates the menu item's check
     * mark; the item must already exist, so getAdvancedLayoutItem has to have run first.
     */
    private void setAdvancedLayoutEnabled(Viewer viewer, boolean state) {
        PreferenceNodeManager seriesPrefs = viewer.getContext().getPreferenceNodeManager("/Gui/Series");
        seriesPrefs.putBoolean("Advanced Layout Management", state, isPreferenceEnabled());
        advancedLayoutItem.setSelected(state);
    }

    /**
     * Flips the effective value. With the privilege and an unset preference the value reads true,
     * so the first toggle stores false; without the privilege it always reads false, so every
     * toggle stores true.
     */
    public void toggleAdvancedLayout(Viewer viewer) {
        setAdvancedLayoutEnabled(viewer, !isPreferenceEnabled());
    }

    /**
     * The privilege check comes first, so a user without ADVANCED_LAYOUT_MGMT gets false whatever
     * is stored; otherwise the stored value is read with true as the fallback passed to
     * getBoolean.
     */
    public static boolean isAdvancedLayoutEnabled(ProtocolRepository repository) {
        boolean authorized = repository.getUser().getPrivileges().getPrivilegeList().contains(PrivilegeSet.ADVANCED_LAYOUT_MGMT);
        if (!authorized) {
            return false;
        }
        PreferenceNodeManager seriesPrefs = repository.getPreferenceNodeManager("/Gui/Series");
        return seriesPrefs.getBoolean("Advanced Layout Management", true);
    }

    private boolean isPreferenceEnabled() {
        return isAdvancedLayoutEnabled(getContext());
    }

    public void setEditProtocolEnabled(boolean enabled) {
        editProtocolButton.setEnabled(enabled);
    }

    /**
     * Deactivation disables the edit button, but activation leaves it as it was, since only
     * setEditProtocolEnabled turns it on.
     */
    public void onActivate(boolean flag) {
        active = flag;

        if (!flag && editProtocolButton != null){
            editProtocolButton.setEnabled(flag);
        }

        if (captureLayoutButton == null) return;

        // reset the tool tip on every activation to get rid of any unavailability messages
        captureLayoutButton.setToolTipText("");

        // Without a Viewer ancestor, or when deactivating, the capture button simply mirrors the
        // flag and no protocol or layout check runs.
        Viewer viewer = (Viewer)GuiUtilities.getAncestorOfClass(captureLayoutButton, Viewer.class);
        if (viewer == null || !flag){
            captureLayoutButton.setEnabled(flag);
            return;
        }

        // Checks run in order and the first match wins, so a sequence protocol disables capture
        // before the layout is examined. For a button labelled Capture Layout the tooltip reads
        // "Capture Layout is not available when a Sequence Protocol is applied."
        if (viewer.getHangingProtocolController().getLayoutProtocol() instanceof SequenceProtocol){
            captureLayoutButton.setToolTipText(MessageFormat.format("{0} is not available when a Sequence Protocol is applied.", captureLayoutButton.getText()));
            captureLayoutButton.setEnabled(false);
        } else if (isSymmetricLayout(viewer)){
            captureLayoutButton.setToolTipText(MessageFormat.format("{0} is available only when the same symmetrical series layout is used on all monitors.", captureLayoutButton.getText()));
            captureLayoutButton.setEnabled(false);
        } else {
            captureLayoutButton.setEnabled(flag);
        }
  }

    /**
     * Maps the viewer's image layout to a per-monitor grid and tries to collapse it; the result is
     * true exactly when collapseUniform returns null, and onActivate then disables capture.
     */
    public static boolean isSymmetricLayout(Viewer viewer) {
        ViewingArea currentGrid = viewer.getImageLayout();
        Grid collapsedGrids = LayoutUtils.getMonitorGrid(currentGrid);
        Grid allEqual = LayoutUtils.collapseUniform(collapsedGrids);
        return allEqual == null;
    }

    /**
     * Adds nothing to any toolbar; every control goes through addMenuItems.
     */
    public boolean addToolbarItems(ToolBarItem toolbar, JToolBar bar) {
        return false;
    }

    public void onSessionChange(KeyBindingRegistry forSeriesView) {
    }


    /**
     * Static accessors let the anonymous listener and enabled check read the handler's private
     * state.
     */
    public static boolean isActive(AdvancedLayoutHandler advancedLayoutHandler) {
        return advancedLayoutHandler.active;
    }

    public static boolean isProtocolAvailable(AdvancedLayoutHandler advancedLayoutHandler) {
        return advancedLayoutHandler.isPreferenceEnabled();

    }

}
