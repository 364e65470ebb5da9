package MelvaVo;

import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Base class for extensions to the MelvaVo
 */
public abstract class HelpView {
    /**
     * Fixed at construction and exposed to subclasses through getContext.
     */
    private ProtocolRepository context;

    public HelpView(ProtocolRepository context) {
        this.context = context;
    }

    public ProtocolRepository getContext() {
        return context;
    }

    /** Called with an update event; does nothing by default */
    public void onUpdate(MenuBarBase event) {
    }

    /** Apply this extender on the given menu */
    public boolean addMenuItems(MenuType type, MinimalMenuInterface menu) {
        // Adds nothing to the menu and returns false.
        return false;
    }

    /** Apply this extender on the given toolbar */
    public boolean addToolbarItems(ToolBarItem item, JToolBar toolBar) {
        // Adds nothing to the toolbar and returns false.
        return false;
    }

    /** Create menu for a new pie menu */
    public void addPieMenuItems(final Modality modality, final MenuType menuType, MinimalPieMenuInterface menu) {
    }

    public void decorateComponent(JComponent component, SessionStudy capabilitiesObject) {
    }

    /** Called when a view is added to the viewer */
    public void onViewAttached(ImageView view) {
    }

    /**
     * Add tabs to the given dialog.
     *
     * @param tD the dialog type
     * @param dialog the dialog to add the tabs to
     */
    public void addTabs(final DialogType tD, JTabbedPane dialog) {

    }

    /** Add the modes for the given menu */
    public boolean addActions(final InputModeType menuType, ActionGroup actionGroup) {
        // Adds no actions and returns false.
        return false;
    }

    /** Called when the session changes */
    public void onSessionChange(KeyBindingRegistry manager) {
    }

    /** Add components to the given main window component pane */
    public void addComponents(ComponentType componentPane, Component component) {

    }

    public ImmutableList getMenuItems() {
        // Empty immutable list; callers cannot add to it.
        return ImmutableList.of();
    }

    public ConfigPanel createWidget(MenuContext menuContext, final ViewerSettings viewerSettings) {
        // Returns null by default, so callers must handle a missing widget.
        return null;
    }

    public boolean handleCommand(String command, boolean shouldHandleEvent) {
        // Handles no command by default.
        return false;
    }

    public boolean handleEvent(ImageListPanel viewingAreaPanel) {
        // Handles no event by default.
        return false;
    }

    /**
     * Each call wraps the action in a new item.
     */
    public static ActionMenuItem wrapMenuItem(Action action) {
        return new ActionMenuItem(action);
    }

    /**
     * A menu item for the action, as wrapMenuItem makes it.
     */
    public static ActionMenuItem createMenuItem(Action action) {
        return wrapMenuItem(action);
    }

    public static ActionMenuItem wrapAction(Action action) {
        return wrapMenuItem(action);
    }

    /**
     * A menu item that shows the action's label as its text, as wrapMenuItem makes it.
     */
    public static ActionMenuItem createLabeledMenuItem(Action action) {
        return wrapMenuItem(action);
    }

    public static LinkModeMenuItem wrapLinkModeMenuItem(Action action) {
        return new LinkModeMenuItem(action);
    }

    public void onActivate(boolean refreshViewer) {

    }

    public static AdvancedLayoutMenuItem wrapAdvancedLayoutMenuItem(Action action) {
        return new AdvancedLayoutMenuItem(action);
    }

    public static ToolbarButton wrapToolbarButton(Action action) {
        return new ToolbarButton(action);
    }

    public static LinkedStackingToggleButton wrapLinkedStackingToggleButton(Action action) {
        return new LinkedStackingToggleButton(action);
    }

    /**
     * A toggle action (one with a selected state) gets a toggle button, as the mouse modes have;
     * any other action a plain tool bar button.
     */
    public static AbstractButton createToolBarButton(Action action) {
        if (action.getValue(Action.SELECTED_KEY) != null) {
            return wrapLinkedStackingToggleButton(action);
        }
        return wrapToolbarButton(action);
    }

    /**
     * A tool bar button for the action, as wrapToolbarButton makes it.
     */
    public static ToolbarButton createToolbarButton(Action action) {
        return wrapToolbarButton(action);
    }

    public static ToolbarButton wrapToolBarButton(Action action) {
        return wrapToolbarButton(action);
    }

    /**
     * The tool bar's component for the action: a tool bar button, as wrapToolbarButton makes it.
     */
    public static ToolbarButton createToolBarComponent(Action action) {
        return wrapToolbarButton(action);
    }

    /**
     * A toggle button for the action, as wrapLinkedStackingToggleButton makes it.
     */
    public static LinkedStackingToggleButton createToggleButton(Action action) {
        return wrapLinkedStackingToggleButton(action);
    }

    /**
     * A check box item that follows the action's selected state.
     */
    public static JCheckBoxMenuItem wrapToggleMenuItem(Action action) {
        return new JCheckBoxMenuItem(action);
    }

    /**
     * A toolbar toggle button that follows the action's selected state.
     */
    public static JToggleButton wrapToggleButton(Action action) {
        return new JToggleButton(action);
    }

    public static PieMenuItem wrapPieMenuItem(Action action) {
        return new PieMenuItem(action);
    }

    public List getSubItems() {
        // Shared immutable empty list; adding to it throws.
        return Collections.EMPTY_LIST;
    }

    public List getToolbarItems() {
        return Collections.emptyList();
    }

    public ImmutableList getPreferencePages(Category category, PreferenceNodeInterface parentPageNode) {
        // No preference pages by default.
        return ImmutableList.of();
    }
}
