/*
 * Builds and coordinates the markup tools of a viewer frame: subclasses register MarkupTool
 * instances, and each one becomes an Action. These actions appear in a pie menu, in a titled popup
 * menu behind a dropdown toolbar button and in a plain menu item list. One shared toolAction
 * stands for the current tool in the toolbar and in mouse mode. Selecting a tool marks its action
 * selected, copies the tool's icon, tooltip and command into toolAction and reports the tool's
 * description back to the subclass. The constructor fixes the order: menu config, key listener,
 * tool registration, actions and initial selection, then a listener that enables or disables all
 * actions when the frame's selected view changes.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Icon.ScaledImageIcon;
import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.DefaultPieMenu;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenu;
import GuiUtilities.Util.RadialMenu.PieMenuElement;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public abstract class MarkupFrameExtender extends HelpView
{
    /**
     * Public and the only link to the viewer; assigned before any abstract hook runs.
     */
    public ToolContext frame;
    /**
     * Kept in registration order, which sets the order of actions and menu entries.
     */
    private List tools;
    /**
     * Keyed by tool name; actions are mapped back to tools by looking up their ActionCommandKey
     * here.
     */
    private Map toolsByActionKey;
    /**
     * Keyed by tool description; a tool without one cannot be chosen by preference ID.
     */
    private Map toolsByPreferenceId;
    /**
     * The single action for the current tool, created in applyTool and refreshed by
     * updateToolIcon.
     */
    private Action toolAction;
    private Action popupAction;
    private JPopupMenu popupMenu;
    private List toolActions;
    private EventListener frameListener;
    private KeyListener keyListener;
    private SmartTooltipHandler menuConfig;
    
    public MarkupFrameExtender(final ToolContext aViewer) {
        super(aViewer.getContext());
        this.tools = new ArrayList();
        this.toolsByActionKey = new HashMap();
        this.toolsByPreferenceId = new HashMap();
        this.frame = aViewer;
        // These hooks run before any subclass field initializers, as with any abstract call from a
        // superclass constructor in Java, so implementations must not rely on subclass fields.
        // menuConfig must exist before initToolActions, which passes it to every action.
        this.menuConfig = this.createMenuConfig();
        this.keyListener = this.createKeyListener();
        this.registerTools();
        this.initToolActions();
        this.registerFrameListener();
    }
    
    public abstract SmartTooltipHandler createMenuConfig();
    
    public abstract KeyListener createKeyListener();
    
    public abstract void registerTools();
    
    public abstract String getMenuTitle();
    
    public abstract void applyDefaultTool();
    
    /**
     * Tools not available for the frame's window type are dropped without notice. A repeated name
     * adds a second list entry but replaces the earlier map entry, so lookups by action command
     * reach only the last tool of that name.
     */
    public void addTool(final MarkupTool tool) {
        if (!tool.isAvailableFor(this.getFrame().getWindowType())) {
            return;
        }
        this.tools.add(tool);
        this.toolsByActionKey.put(tool.getName(), tool);
        if (tool.getDescription() != null) {
            this.toolsByPreferenceId.put(tool.getDescription(), tool);
        }
    }
    
    @Override
    public void addPieMenuItems(final Modality modality, final MenuType menuType, final MinimalPieMenuInterface menu) {
        // Only the markup pie menu receives entries.
        if (menuType == MenuCategory.MARKUP) {
            menu.add(this.createPieMenu(modality, menu.getScaleFactor()));
        }
    }
    
    private void initToolActions() {
        this.toolActions = this.createToolActions();
        // toolActions must be set before createPopupMenu, whose initializer reads them.
        // selectInitialTool runs last because selecting a tool marks one of these actions.
        this.popupAction = ActionBuilder.createDropdownAction(this.getToolbarTitle());
        this.popupMenu = this.createPopupMenu();
        this.selectInitialTool();
    }
    
    private List createToolActions() {
        // Every tool action also joins one ActionGroup; the returned list keeps tool order.
        final ActionGroup group = new ActionGroup();
        final List actions = new ArrayList();
        for (final MarkupTool markupTool : (List<MarkupTool>) this.tools) {
            final Action createToolAction = this.createToolAction(markupTool);
            actions.add(createToolAction);
            group.add(createToolAction);
        }
        return actions;
    }
    
    private AbstractButton createToolbarButton() {
        // The dropdown button shows popupMenu; a new button is built each time the markup toolbar
        // items are added.
        return new ToolbarComponent(this.popupAction, this.popupMenu, this.getFrame().getContext().getDisplaySettings());
    }
    
    private PieMenuElement createPieMenu(final Modality source, final ScaleFactor scaleFactor) {
        final PieMenu pieMenu = new DefaultPieMenu(this.getPieMenuTitle(), scaleFactor);
        for (final Action action : (List<Action>) this.toolActions) {
            // ActionCommandKey is Action.ACTION_COMMAND_KEY; tools not applicable to the modality
            // are left out of the pie.
            final MarkupTool markupTool = (MarkupTool) this.toolsByActionKey.get(action.getValue("ActionCommandKey"));
            if (markupTool != null && markupTool.isApplicableTo(source)) {
                final PieMenuItem pmi = wrapPieMenuItem(action);
                pmi.setPrimary(this.isToolApplicable(source, markupTool.getName()));
                pieMenu.add(pmi);
            }
        }
        return pieMenu;
    }
    
    /**
     * Picks the primary pie entries by tool name. For US these are the calibration, linear and
     * ellipse tools; for MG the linear and ellipse tools; for any other modality the linear and
     * arrow tools. Any other name is never primary.
     */
    private boolean isToolApplicable(final Modality modality, final String s) {
        if (s.equals("CALIBRATE-MEASUREMENT")) {
            return modality == Modality.US;
        }
        if (s.equals("Linear Measurement Tool")) {
            return true;
        }
        if (s.equals("ELLIPSE-ANNOTATION")) {
            return modality == Modality.US || modality == Modality.MG;
        }
        return s.equals("ARROW-ANNOTATION") && modality != Modality.US && modality != Modality.MG;
    }
    
    private JPopupMenu createPopupMenu() {
        // The menu title also becomes its titled border. The initializer fills the menu once, so
        // tools registered afterwards do not appear in it.
        return new JPopupMenu(this.getMenuTitle()) {
            {
                this.populateMenu();
                ResolutionManager.manageFontAndIconSize(this);
            }
            
            private void populateMenu() {
                this.removeAll();
                this.setBorder(BorderFactory.createTitledBorder(this.getLabel()));
                for (final Action action : (List<Action>) getToolActions(MarkupFrameExtender.this)) {
                    final MarkupTool markupTool = (MarkupTool) getToolsByActionKey(MarkupFrameExtender.this).get(action.getValue("ActionCommandKey"));
                    if (markupTool != null) {
                        JMenuItem menuItem;
                        // Menu-item tools get a labeled item whose text is replaced by the tool's
                        // protocol; the others are preceded by a separator and use a plain item.
                        if (markupTool.isMenuItem()) {
                            menuItem = HelpView.createLabeledMenuItem(action);
                            menuItem.setText(markupTool.getProtocol());
                        }
                        else {
                            this.addSeparator();
                            menuItem = HelpView.createMenuItem(action);
                        }
                        this.add(menuItem);
                    }
                }
            }
            
            @Override
            public void show(final Component component, final int x, final int y) {
                // Refreshes the UI delegates of the whole menu tree before each display, so
                // look-and-feel changes made since it was last shown take effect.
                SwingUtilities.updateComponentTreeUI(this);
                super.show(component, x, y);
            }
        };
    }
    
    public void addItemsToMenu(final MinimalMenuInterface menuInterface, final List list) {
        // Every element must be a JMenuItem, or the loop throws ClassCastException.
        for (final JMenuItem jMenuItem : (List<JMenuItem>) list) {
            menuInterface.add(jMenuItem);
        }
    }
    
    private Action createToolAction(final MarkupTool markupTool) {
        // Passes the tool name first, together with the source label, modality, icon, count and
        // the shared menuConfig. Lookups elsewhere expect each action's ActionCommandKey to equal
        // that name.
        return ActionBuilder.createAction(markupTool.getName(), markupTool.getSource().getLabel(), markupTool.getModality(), IconLoader.getIcon(markupTool.getComment()), markupTool.getCount(), this.menuConfig);
    }
    
    private void selectInitialTool() {
        // The subclass's stored preference ID chooses the starting tool; when it matches no
        // registered tool, the subclass applies its own default.
        final MarkupTool markupTool = (MarkupTool) this.toolsByPreferenceId.get(this.getSelectedToolId());
        if (markupTool != null) {
            this.applyTool(markupTool);
        }
        else {
            this.applyDefaultTool();
        }
    }
    
    public void applyTool(final MarkupTool markupTool) {
        // Creates the shared action from the tool's name, protocol and icon, then selects the
        // tool, which also sets the action's large icon, tooltip and command.
        this.toolAction = ActionBuilder.createAction(markupTool.getName(), markupTool.getProtocol(), IconLoader.getIcon(markupTool.getComment()), this.menuConfig);
        this.selectTool(markupTool.getName());
    }
    
    private void registerFrameListener() {
        this.frameListener = new EventListener() {
            public void eventReceived(final EventObject eventObject) {
                // Tools are usable only while the frame model reports its selected view as synced;
                // this is checked again on every ImageViewSelectedEvent.
                MarkupFrameExtender.this.setToolsEnabled(MarkupFrameExtender.this.frame.getModel().isSelectedSynced());
            }
        };
        this.frame.addEventListener(ImageViewSelectedEvent.class, this.frameListener);
    }
    
    public abstract String getSelectedToolId();
    
    public abstract void selectToolById(final String toolId);
    
    public void setToolsEnabled(final boolean enabled) {
        this.toolAction.setEnabled(enabled);
        this.popupAction.setEnabled(enabled);
        for (final Action action : (List<Action>) this.toolActions) {
            action.setEnabled(enabled);
        }
    }
    
    @Override
    public abstract boolean addMenuItems(final MenuType menuType, final MinimalMenuInterface menu);
    
    @Override
    public boolean addActions(final InputModeType inputModeType, final ActionGroup actionGroup) {
        if (inputModeType == InputModeType.MOUSE_MODE) {
            // Only mouse mode gets the current-tool action; the return value says whether anything
            // was added.
            actionGroup.add(this.toolAction);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean addToolbarItems(final ToolBarItem toolBarItem, final JToolBar jToolBar) {
        if (toolBarItem == ToolBarItem.MARKUP) {
            // The current-tool button comes first, then the dropdown button beside it.
            jToolBar.add(createToolBarComponent(this.toolAction));
            jToolBar.add(this.createToolbarButton());
            return true;
        }
        return false;
    }
    
    @Override
    public void onActivate(final boolean enabled) {
        // Activation alone is not enough; the selected view must also be synced.
        this.setToolsEnabled(enabled && this.frame.getModel().isSelectedSynced());
    }
    
    public void markSelectedTool(final String s) {
        // Sets Action.SELECTED_KEY on the shared toolAction, separately from the per-tool action
        // that selectTool marks.
        this.toolAction.putValue("SwingSelectedKey", true);
        this.selectTool(s);
    }
    
    public void selectToolByPreferenceId(final String s) {
        // An unknown ID is only logged as a warning; the current selection stays as it was.
        final MarkupTool markupTool = (MarkupTool) this.toolsByPreferenceId.get(s);
        if (markupTool != null) {
            this.selectTool(markupTool.getName());
        }
        else {
            Log.warning("MarkupFrameExtender.selectToolByPreferenceId(): Got unrecognized tool preference ID: " + s + " for a frame of type " + this.getFrame().getWindowType() + "; defaulting to linear measurement tool");
        }
    }
    
    public void selectTool(final String s) {
        // Marking happens first, even for a name with no registered tool, where no action matches.
        // For a known tool the shared action takes its icon and text, and a tool with a
        // description reports it to the subclass through selectToolById.
        this.markToolSelected(s);
        final MarkupTool markupTool = (MarkupTool) this.toolsByActionKey.get(s);
        if (markupTool != null) {
            this.updateToolIcon(markupTool);
            if (markupTool.getDescription() != null) {
                this.selectToolById(markupTool.getDescription());
            }
        }
        else {
            Log.error("MarkupFrameExtender.selectTool(): Got unrecognized default markup tool type: " + s);
        }
    }
    
    private void updateToolIcon(final MarkupTool markupTool) {
        // The icon size is the configured toolbar icon size passed through the frame's current
        // scale factor.
        final int baseSize = this.frame.getContext().getDisplaySettings().getToolBarIconSize();
        final ScaleFactor scaleFactor = ResolutionManager.getScaleFactor(this.frame);
        final ScaledImageIcon value = new ScaledImageIcon(IconLoader.getIcon(markupTool.getComment()), scaleFactor.scale(baseSize));
        // Standard Action keys for the large icon, the tooltip and the action command.
        this.toolAction.putValue("SwingLargeIconKey", value);
        this.toolAction.putValue("ShortDescription", markupTool.getProtocol());
        this.toolAction.putValue("ActionCommandKey", markupTool.getName());
    }
    
    public List getToolMenuItems() {
        final List list = new ArrayList();
        for (final Action action : (List<Action>) this.toolActions) {
            // Builds new menu items on each call, one per tool action, in registration order.
            list.add(createMenuItem(action));
        }
        return list;
    }
    
    public boolean isMarkupEnabled() {
        return this.frame.getModel().isHandlingEnabled();
    }
    
    public SmartTooltipHandler getMenuConfig() {
        return this.menuConfig;
    }
    
    public KeyListener getKeyListener() {
        return this.keyListener;
    }
    
    public ToolContext getFrame() {
        return this.frame;
    }
    
    public String getSelectedActionCommand() {
        for (final Action action : (List<Action>) this.toolActions) {
            // Returns the command of the first action in list order whose SELECTED_KEY is TRUE, or
            // null when there is none.
            if (action.getValue("SwingSelectedKey").equals(Boolean.TRUE)) {
                return (String)action.getValue("ActionCommandKey");
            }
        }
        return null;
    }
    
    private void markToolSelected(final String s) {
        // Sets SELECTED_KEY on every action whose command equals the name and leaves the other
        // actions as they are.
        for (final Action action : (List<Action>) this.toolActions) {
            if (action.getValue("ActionCommandKey").equals(s)) {
                action.putValue("SwingSelectedKey", Boolean.TRUE);
            }
        }
    }
    
    public abstract String getPieMenuTitle();
    
    public abstract String getToolbarTitle();
    
    /**
     * Static accessors that let the anonymous popup menu read these private fields.
     */
    public static List getToolActions(final MarkupFrameExtender markupFrameExtender) {
        return markupFrameExtender.toolActions;
    }
    
    public static Map getToolsByActionKey(final MarkupFrameExtender markupFrameExtender) {
        return markupFrameExtender.toolsByActionKey;
    }
}
