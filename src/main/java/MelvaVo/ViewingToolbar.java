/*
 * Builds a viewer toolbar from the hooks of ToolBarBuilderBase. createCompressionActions and
 * createOverlayActions fill the Action fields. The add*Items methods place buttons and dropdown
 * components bound to those same actions into the JToolBar. setMiscEnabled, setLeadingEnabled and
 * onLinkModeChanged later change the enabled state, icon, tooltip and selection of those shared
 * actions, so every component bound to one action follows it. The methods that add items or toggle
 * state read the Action fields, which stay null until the create methods have run.
 */
package MelvaVo;

import Viewer.Session.ViewLinkMode;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class ViewingToolbar extends ToolBarBuilderBase {
    /**
     * Localized once when the class loads and shared by every instance. Each string is the tooltip
     * of one action built below.
     */
    private static final String imageLayoutMenuTooltip = Messages.localize("ViewingToolbarFactory.ImageLayoutMenu.Tooltip");
    private static final String imageLayoutTooltip = Messages.localize(
            "ViewingToolbarFactory.ImageLayout.Tooltip");
    private static final String seriesLayoutMenuTooltip = Messages.localize(
            "ViewingToolbarFactory.SeriesLayoutMenu.Tooltip");
    private static final String virtualMonitorTooltip = Messages.localize(
            "ViewingToolbarFactory.VirtualMonitor.Tooltip");
    private static final String seriesLayoutTooltip = Messages.localize(
            "ViewingToolbarFactory.SeriesLayout.Tooltip");
    private static final String linkingModeTooltip = Messages.localize("ViewingToolbarFactory.LinkingMode.Tooltip");

    /**
     * Remembered so that onLinkModeChanged can combine it with viewerStateChanging.
     */
    private boolean toolsEnabled = true;

    /**
     * A single action whose command, icon, tooltip, selected and enabled state all follow the
     * current link mode. The toggle button in addViewItems is built on it.
     */
    private Action linkedStackingAction;
    /**
     * Paired with linkModeButtons in createLinkingComponent to form the link mode dropdown.
     */
    private Action linkingModeAction;
    private ViewLinkModeMenu linkModeButtons;

    /**
     * Built in createOverlayActions and enabled or disabled together by setMiscEnabled.
     */
    private Action seriesLayoutAction;
    private Action seriesLayoutMenuAction;
    private Action imageLayoutAction;
    private Action layoutMenuAction;
    private Action virtualMonitorAction;

    public ViewingToolbar(Viewer viewer) {
        super(viewer);
    }

    @Override
    public void onLinkModeChanged(ViewLinkMode linkMode, boolean linkedStacking, boolean viewerStateChanging) {
        // The command is taken from the mode before the switch, so even an unknown mode updates
        // it.
        linkedStackingAction.putValue(Action.ACTION_COMMAND_KEY, linkMode.getActionCommand());

        // For example, AUTO_LINKED_STACKING swaps in the auto icon and that mode's short
        // description, so the same button shows the new mode.
        switch (linkMode) {
        case MANUAL_LINKED_STACKING:
            linkedStackingAction.putValue(Action.LARGE_ICON_KEY, getScaledIcon("linked-stacking.png"));
            linkedStackingAction.putValue(Action.SHORT_DESCRIPTION, ViewLinkMode.MANUAL_LINKED_STACKING.getShortDescription());
            break;
        case AUTO_LINKED_STACKING:
            linkedStackingAction.putValue(Action.LARGE_ICON_KEY, getScaledIcon("auto-linked-stacking.png"));
            linkedStackingAction.putValue(Action.SHORT_DESCRIPTION, ViewLinkMode.AUTO_LINKED_STACKING.getShortDescription());
            break;
        // An unknown mode only logs. The icon and tooltip stay as they were, but the selection and
        // enabled state below are still updated.
        default:
            Log.exception("Unknown link mode: " + linkMode, new Exception());
            break;
        }

        // The menu selection follows the mode, while the linked stacking flag is stored separately
        // as the action's selected state.
        linkModeButtons.updateSelection(linkMode);
        linkedStackingAction.putValue(Action.SELECTED_KEY, linkedStacking);
        // Both link controls are disabled while the viewer state is changing, even when tools are
        // enabled.
        linkedStackingAction.setEnabled(toolsEnabled && !viewerStateChanging);
        // For example, toolsEnabled true with viewerStateChanging true gives false for both
        // actions.
        linkingModeAction.setEnabled(toolsEnabled && !viewerStateChanging);
    }

    @Override
    public void addBaseItems(JToolBar toolBar) {
        // Call order fixes the toolbar order. styleToolBar puts the editors item between the items
        // after PACS and the items after editors.
        addExtraItems(toolBar);
        addMainItems(toolBar);
        styleToolBar(toolBar);
        addMarkupItems(toolBar);
        addViewItems(toolBar);
        addOverlayItems(toolBar);
        addToolItems(toolBar);
    }

    /**
     * Adds only the EDITORS items. addBaseItems calls it at a fixed point in the order.
     */
    public void styleToolBar(JToolBar toolBar) {
        addToolbarItems(ToolBarItem.EDITORS, toolBar);
    }

    @Override
    public void createCompressionActions() {
        // Runs the base version first, then builds the link stacking and link mode actions on top
        // of it.
        super.createCompressionActions();

        // The initial icon follows the current link mode, and any mode other than
        // AUTO_LINKED_STACKING gets the manual one. Both listeners toggle the link manager
        // whatever mode they receive.
        ViewLinkMode linkMode = getViewer().getModel().getLinkMode();
        // The two branches differ only in command, tooltip and icon. The listener code is the same
        // in both.
        switch (linkMode) {
        case AUTO_LINKED_STACKING:
            linkedStackingAction = ActionBuilder.createAction(
                    ViewLinkMode.AUTO_LINKED_STACKING.getActionCommand(),
                    ViewLinkMode.AUTO_LINKED_STACKING.getShortDescription(), IconLoader.getIcon("auto-linked-stacking.png"),
                    new ViewLinkModeAction(getViewer()) {
                        @Override
                        public void onModeSelected(ViewLinkMode viewLinkMode) {
                            Log.trace("Linked stacking toolbar button is pressed.");
                            viewer.getModel().toggleLinkedStacking();
                        }
                    });
            break;
        default:
            linkedStackingAction = ActionBuilder.createAction(
                    ViewLinkMode.MANUAL_LINKED_STACKING.getActionCommand(),
                    ViewLinkMode.MANUAL_LINKED_STACKING.getShortDescription(), IconLoader.getIcon("linked-stacking.png"),
                    new ViewLinkModeAction(getViewer()) {
                        @Override
                        public void onModeSelected(ViewLinkMode viewLinkMode) {
                            Log.trace("Linked stacking toolbar button is pressed.");
                            viewer.getModel().toggleLinkedStacking();
                        }
                    });
            break;
        }

        // onLinkModeChanged, setLeadingEnabled and addViewItems dereference these, so this method
        // must run before any of them.
        linkingModeAction = ActionBuilder.createDropdownAction(linkingModeTooltip);
        // One menu for the viewer, held so that onLinkModeChanged can update its selection.
        linkModeButtons = new ViewLinkModeMenu(getViewer());
    }

    private JComponent createLinkingComponent() {
        // Each call makes a new component, but every such component shares the same action and
        // menu.
        return new ToolbarComponent(linkingModeAction, linkModeButtons, getViewerContext());
    }

    @Override
    public void addViewItems(JToolBar toolBar) {
        // Order here: cross reference, stacking, the linked stacking toggle, the link mode
        // dropdown, RIS and 3D, then the compression group and the overlay group, each closed by a
        // separator.
        addToolbarItems(ToolBarItem.CROSS_REFERENCE, toolBar);
        addToolbarItems(ToolBarItem.STACKING, toolBar);
        toolBar.add(new LinkedStackingToggleButton(linkedStackingAction));
        toolBar.add(createLinkingComponent());
        addToolbarItems(ToolBarItem.RIS, toolBar);
        addToolbarItems(ToolBarItem.VIEW3D, toolBar);

        toolBar.addSeparator();
        // compressionRatioAction and textOverlayAction are inherited and are not created in this
        // class.
        toolBar.add(new ToolbarButton(compressionRatioAction));
        toolBar.add(createCompressionComponent());
        toolBar.addSeparator();

        toolBar.add(new ToolbarButton(textOverlayAction));
        addToolbarItems(ToolBarItem.OVERLAY, toolBar);
        toolBar.addSeparator();
    }

    @Override
    public void createOverlayActions() {
        // The base overlay actions are built first. The two layout buttons use the same listener
        // type and differ only in their command string and icon.
        super.createOverlayActions();

        seriesLayoutAction = ActionBuilder.createAction("SERIES-LAYOUT", seriesLayoutTooltip,
                IconLoader.getIcon("series-layout.png"), new LayoutActionListener(getViewer()));
        // No listener is given here. Its menu comes from the component built in
        // createVirtualMonitorComponent.
        virtualMonitorAction = ActionBuilder.createAction(virtualMonitorTooltip, IconLoader.getIcon("virtualmonitor.png"));
        // Each dropdown action is later paired with a popup menu in a ToolbarComponent.
        seriesLayoutMenuAction = ActionBuilder.createDropdownAction(seriesLayoutMenuTooltip);

        imageLayoutAction = ActionBuilder.createAction("IMAGE-LAYOUT", imageLayoutTooltip,
                IconLoader.getIcon("image-layout.png"), new LayoutActionListener(getViewer()));
        layoutMenuAction = ActionBuilder.createDropdownAction(imageLayoutMenuTooltip);
    }

    private JComponent createVirtualMonitorComponent() {
        // A new menu is built for the viewer on each call.
        return new ToolbarComponent(virtualMonitorAction, new VirtualMonitorLayoutMenu(getViewer()), getViewerContext());
    }

    private JComponent createSeriesLayoutMenuComponent() {
        return new ToolbarComponent(seriesLayoutMenuAction, new SeriesLayoutMenu(getViewer()), getViewerContext());
    }

    private JComponent createLayoutMenuComponent() {
        return new ToolbarComponent(layoutMenuAction, new ImageLayoutPopupMenu(getViewer()), getViewerContext());
    }

    @Override
    public void addOverlayItems(JToolBar toolBar) {
        // The virtual monitor button is added only in verbose logging. setMiscEnabled still
        // toggles its action.
        if (Log.isVerbose()) {
            toolBar.add(createVirtualMonitorComponent());
        }
        // Each layout button is followed by its dropdown: series layout, then image layout.
        toolBar.add(new ToolbarButton(seriesLayoutAction));
        toolBar.add(createSeriesLayoutMenuComponent());
        toolBar.add(new ToolbarButton(imageLayoutAction));
        toolBar.add(createLayoutMenuComponent());
        toolBar.addSeparator();
        addToolbarItems(ToolBarItem.LAYOUT, toolBar);
    }

    @Override
    public void addToolItems(JToolBar toolBar) {
        // Manipulation, invert and reset are each set apart by separators.
        toolBar.addSeparator();
        addToolbarItems(ToolBarItem.MANIPULATION, toolBar);
        toolBar.addSeparator();
        toolBar.add(new ToolbarButton(invertAction));
        addToolbarItems(ToolBarItem.INVERT_BUTTON, toolBar);
        toolBar.addSeparator();
        toolBar.add(new ToolbarButton(resetAction));
        toolBar.addSeparator();
    }

    @Override
    public void addExtraItems(JToolBar toolBar) {
        // These PACS items come first on the toolbar because addBaseItems calls this method first.
        addToolbarItems(ToolBarItem.PACS_SEARCH, toolBar);
        addToolbarItems(ToolBarItem.PACS, toolBar);
        toolBar.addSeparator();
    }

    @Override
    public void setMiscEnabled(boolean enabled) {
        super.setMiscEnabled(enabled);

        // These fields are null until createOverlayActions has run.
        virtualMonitorAction.setEnabled(enabled);

        // All four layout actions share the one flag, so their buttons and dropdowns switch
        // together.
        seriesLayoutAction.setEnabled(enabled);
        seriesLayoutMenuAction.setEnabled(enabled);
        imageLayoutAction.setEnabled(enabled);
        layoutMenuAction.setEnabled(enabled);
    }

    @Override
    public void setLeadingEnabled(boolean enabled) {
        super.setLeadingEnabled(enabled);
        // Stored before the actions are updated, so a later updateLinkMode uses the new value.
        toolsEnabled = enabled;

        // Sets both link actions straight to the given value without looking at
        // viewerStateChanging. The next onLinkModeChanged combines the two flags again.
        linkedStackingAction.setEnabled(enabled);
        linkingModeAction.setEnabled(enabled);
    }

    private Viewer getViewer() {
        // The constructor only accepts a Viewer, so the cast holds if the host is the object given
        // to super.
        return (Viewer)getHost();
    }
}
