/*
 * Creates an image viewer's toolbar actions and lays them out on toolbars for a ToolContext host.
 * The constructor builds every action through the create hooks, then groups the mouse-mode actions
 * and registers that group with the host. Subclasses fill toolbars through the abstract add*Items
 * methods, while createMainToolbar styles a toolbar and passes it to addBaseItems. The set*Enabled
 * methods switch groups of actions, and a listener on image-view events keeps the window-level
 * dropdown in step with the selected view; the host supplies the model, display settings, event
 * registration and extra toolbar slots.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.ActionGroup;

import Viewer.Gui.ViewingArea.ImageView;
import Viewer.Session.ViewLinkMode;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public abstract class ToolBarBuilderBase
{
    /**
     * Tooltips are localized once, when the class is loaded.
     */
    private static final String invertTooltip = Messages.localize("ToolBarFactory.InvertColors.Tooltip");
    private static final String revertTooltip = Messages.localize("ToolBarFactory.RevertSettings.Tooltip");
    private static final String textOverlayTooltip = Messages.localize("ToolBarFactory.ToogleTextOverlay.Tooltip");
    private static final String compressionRatioTooltip = Messages.localize("ToolBarFactory.SelectCompressionRatio.Tooltip");
    private static final String losslessTooltip = Messages.localize("ToolBarFactory.IncreaseQualityToLossless.Tooltip");
    private static final String dragAndSwapTooltip = Messages.localize("ToolBarFactory.DragAndSwap.Tooltip");
    private static final String zoomPresetTooltip = Messages.localize("ToolBarFactory.ZoomPresetMenu.Tooltip");
    private static final String zoomTooltip = Messages.localize("ToolBarFactory.ZoomInOut.Tooltip");
    private static final String rotateFlipTooltip = Messages.localize("ToolBarFactory.RotateAndFlip.Tooltip");
    private static final String panTooltip = Messages.localize("ToolBarFactory.Pan.Tooltip");
    private static final String windowLevelMenuTooltip = Messages.localize("ToolBarFactory.WindowLevelMenu.Tooltip");
    private static final String windowLevelTooltip = Messages.localize("ToolBarFactory.WindowLevel.Tooltip");
    private static final String stackingModeTooltip = Messages.localize("ToolBarFactory.StackingMode.Tooltip");
    private static final String stackTooltip = Messages.localize("ToolBarFactory.Stack.Tooltip");
    public static final int DEFAULT_HEIGHT = 24;
    private final ToolContext host;
    /**
     * Holds the mouse-mode actions that buildActions registers with the host; selectAction
     * searches only this group.
     */
    private ActionGroup mainActionGroup;
    private Action stackAction;
    private Action windowLevelAction;
    private Action panAction;
    private Action zoomAction;
    private Action dragAndSwapAction;
    private Action stackingModeAction;
    private Action windowLevelMenuAction;
    private Action rotateFlipAction;
    private Action zoomPresetMenuAction;
    private Action compressionRatioMenuAction;
    private StackingOptionMenu stackingOptionMenu;
    private WindowLevelPresetMenu windowLevelPresetMenu;
    private RotateFlipMenu rotateFlipMenu;
    private CompressionLevelMenu compressionLevelMenu;
    private ZoomPresetMenu zoomPresetMenu;
    public Action compressionRatioAction;
    public Action textOverlayAction;
    public Action resetAction;
    public Action invertAction;
    /**
     * The listener that bindEnabledToView registers for both view-selection and stacking events.
     */
    private EventListener viewChangeListener;
    
    public ToolBarBuilderBase(final ToolContext host) {
        super();
        this.host = host;
        // initActions must run before buildActions, which adds the actions it creates to the
        // group; the create methods are overridable, so a subclass override runs here before the
        // subclass's own field initializers.
        this.initActions();
        this.buildActions();
    }
    
    public void buildActions() {
        this.mainActionGroup = new ActionGroup();
        // The stack action joins the group only when the host viewer is ready, the same condition
        // addMainItems uses to show the stack button.
        if (this.host.isViewerReady()) {
            this.mainActionGroup.add(this.stackAction);
        }
        this.mainActionGroup.add(this.windowLevelAction);
        this.mainActionGroup.add(this.panAction);
        this.mainActionGroup.add(this.zoomAction);
        this.mainActionGroup.add(this.dragAndSwapAction);
        // Registers the group with the host as the actions for InputModeType.MOUSE_MODE.
        this.addModeActions(InputModeType.MOUSE_MODE, this.mainActionGroup);
    }
    
    private void initActions() {
        // createCompressionActions also creates the text overlay action, while
        // createOverlayActions and createExtraActions do nothing in this class, leaving them for
        // subclasses to override.
        this.createMainActions();
        this.createCompressionActions();
        this.createOverlayActions();
        this.createImageActions();
        this.createExtraActions();
    }
    
    private void styleToolBar(final JToolBar toolbar) {
        toolbar.setBorder(BorderFactory.createRaisedBevelBorder());
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setAlignmentX(4.0f);
    }
    
    public abstract void addBaseItems(final JToolBar toolBar);
    
    public abstract void addViewItems(final JToolBar toolBar);
    
    public abstract void addToolItems(final JToolBar toolBar);
    
    public abstract void addOverlayItems(final JToolBar toolBar);
    
    public abstract void addExtraItems(final JToolBar toolBar);
    
    public void createMainActions() {
        // Each toggle action gets an action command, a tooltip, an icon and the handler that does
        // the work; each dropdown action made here gets a matching menu, and the create*Component
        // methods join the two later.
        final StackAction stack = this.host.getModel().getStackAction();
        this.stackAction = ActionBuilder.createAction("STACK", ToolBarBuilderBase.stackTooltip, IconLoader.getIcon("stack.png"), false, stack);
        this.stackingModeAction = ActionBuilder.createDropdownAction(ToolBarBuilderBase.stackingModeTooltip);
        this.stackingOptionMenu = new StackingOptionMenu(this.host);
        this.windowLevelAction = ActionBuilder.createAction("WINDOW-LEVEL", ToolBarBuilderBase.windowLevelTooltip, IconLoader.getIcon("windowlevel.png"), new WindowLevelAction(this.host));
        this.windowLevelMenuAction = ActionBuilder.createDropdownAction(ToolBarBuilderBase.windowLevelMenuTooltip);
        this.windowLevelPresetMenu = new WindowLevelPresetMenu(this.host);
        // Of the dropdown actions, only the window-level one is also bound to the selected view
        // here.
        this.bindEnabledToView(this.windowLevelMenuAction);
        this.panAction = ActionBuilder.createAction("PAN", ToolBarBuilderBase.panTooltip, IconLoader.getIcon("pan.png"), new PanAction(this.host));
        this.rotateFlipAction = ActionBuilder.createDropdownAction(ToolBarBuilderBase.rotateFlipTooltip);
        this.rotateFlipMenu = new RotateFlipMenu(this.host);
        this.zoomAction = ActionBuilder.createAction("ZOOM", ToolBarBuilderBase.zoomTooltip, IconLoader.getIcon("zoom.png"), new ZoomAction(this.host));
        this.zoomPresetMenuAction = ActionBuilder.createDropdownAction(ToolBarBuilderBase.zoomPresetTooltip);
        this.zoomPresetMenu = new ZoomPresetMenu(this.host);
        this.dragAndSwapAction = ActionBuilder.createAction("DRAG-AND-SWAP", ToolBarBuilderBase.dragAndSwapTooltip, IconLoader.getIcon("drag-and-swap.png"), new DragAndSwapAction(this.host));
    }
    
    private JComponent createStackComponent() {
        // Each dropdown component joins a dropdown action with its menu and the display settings.
        return new ToolbarComponent(this.stackingModeAction, this.stackingOptionMenu, this.getViewerContext());
    }
    
    private JComponent createWindowLevelComponent() {
        return new ToolbarComponent(this.windowLevelMenuAction, this.windowLevelPresetMenu, this.getViewerContext());
    }
    
    public JComponent createCompressionComponent() {
        return new ToolbarComponent(this.compressionRatioMenuAction, this.compressionLevelMenu, this.getViewerContext());
    }
    
    private JComponent createRotateFlipComponent() {
        return new ToolbarComponent(this.rotateFlipAction, this.rotateFlipMenu, this.getViewerContext());
    }
    
    private JComponent createZoomComponent() {
        return new ToolbarComponent(this.zoomPresetMenuAction, this.zoomPresetMenu, this.getViewerContext());
    }
    
    private void bindEnabledToView(final Action action) {
        this.viewChangeListener = new EventListener() {
            @Override
            public void eventReceived(final EventObject event) {
                // A null view means nothing is selected, and the action keeps its current state;
                // otherwise it is enabled only when the view's render context holds a valid image.
                final ImageView view = hostOf(ToolBarBuilderBase.this).getSelectedImageView();
                if (view == null) {
                    return;
                }
                action.setEnabled(view.getRenderContext().hasValidImage());
            }
        };
        this.host.addEventListener(ImageViewSelectedEvent.class, this.viewChangeListener);
        this.host.addEventListener(ImageViewStackedEvent.class, this.viewChangeListener);
    }
    
    public void createCompressionActions() {
        final ImageQualityAction imageQualityAction = new ImageQualityAction(this.host);
        this.compressionRatioAction = ActionBuilder.createAction("COMPRESSION-RATIO-LOSSLESS-SERIES", ToolBarBuilderBase.losslessTooltip, IconLoader.getIcon("compression-level.png"), imageQualityAction);
        // Both compression actions start disabled and turn on only through setCompressionEnabled,
        // which setImageActionsEnabled reaches.
        this.compressionRatioAction.setEnabled(false);
        this.compressionLevelMenu = new CompressionLevelMenu(this.host);
        // Only ImageViewSelectedEvent triggers the quality action's repaint, unlike the window-level
        // binding, which also listens to ImageViewStackedEvent.
        this.host.addEventListener(ImageViewSelectedEvent.class, imageQualityAction.getRepaintListener());
        this.compressionRatioMenuAction = ActionBuilder.createDropdownAction(ToolBarBuilderBase.compressionRatioTooltip);
        this.compressionRatioMenuAction.setEnabled(false);
        // The text overlay action is created here, alongside the compression actions, and is
        // switched by setImageActionsEnabled.
        this.textOverlayAction = ActionBuilder.createAction("TEXT-OVERLAY", ToolBarBuilderBase.textOverlayTooltip, IconLoader.getIcon("text-overlay.png"), new TextOverlayAction(this.host));
    }
    
    public void createOverlayActions() {
    }
    
    public void createImageActions() {
        this.resetAction = ActionBuilder.createAction("RESET-IMAGE", ToolBarBuilderBase.revertTooltip, IconLoader.getIcon("reset-image.png"), new ResetImageAction(this.host));
        this.invertAction = ActionBuilder.createAction("INVERT", ToolBarBuilderBase.invertTooltip, IconLoader.getIcon("invert.png"), new InvertAction(this.host));
    }
    
    public void createExtraActions() {
    }
    
    public void setMouseModeEnabled(final boolean flag) {
        // The stack pair needs both the flag and a model with series: with flag true and no
        // series, stacking stays disabled while the other mouse actions turn on.
        this.setStackEnabled(flag && this.host.getModel().hasSeries());
        this.windowLevelAction.setEnabled(flag);
        this.windowLevelMenuAction.setEnabled(flag);
        this.panAction.setEnabled(flag);
        this.zoomAction.setEnabled(flag);
        this.zoomPresetMenuAction.setEnabled(flag);
        this.dragAndSwapAction.setEnabled(flag);
    }
    
    public void setImageActionsEnabled(final boolean flag) {
        this.setStackingEnabled(flag);
        this.resetAction.setEnabled(flag);
        this.textOverlayAction.setEnabled(flag);
    }
    
    private void setStackingEnabled(final boolean flag) {
        // Despite its name this toggles the two compression actions, and turns them on only when
        // the flag is true and ImageQualityAction.isSeriesAdjustable(host) returns true; a false
        // flag always disables them.
        this.setCompressionEnabled(flag && ImageQualityAction.isSeriesAdjustable(this.host));
    }
    
    /**
     * No-op hook here; setAllEnabled calls it, so a subclass can override it to switch its own
     * actions.
     */
    public void setLeadingEnabled(final boolean flag) {
    }
    
    public void setRotateAndInvertEnabled(final boolean flag) {
        this.rotateFlipAction.setEnabled(flag);
        this.invertAction.setEnabled(flag);
    }
    
    /**
     * Also a no-op hook reached through setAllEnabled.
     */
    public void setMiscEnabled(final boolean flag) {
    }
    
    public boolean addToolbarItems(final ToolBarItem location, final JToolBar toolbar) {
        return this.host.addToolBar(location, toolbar);
    }
    
    public boolean addModeActions(final InputModeType mode, final ActionGroup actionGroup) {
        return this.host.addModeActions(mode, actionGroup);
    }
    
    public void addMainItems(final JToolBar toolbar) {
        // Toolbar order: stacking controls, a host slot, window level, pan with the rotate/flip
        // dropdown, zoom with its preset dropdown, drag-and-swap, then a second host slot, with
        // separators between groups.
        if (this.host.isViewerReady()) {
            toolbar.add(new LinkedStackingToggleButton(this.stackAction));
            toolbar.add(this.createStackComponent());
        }
        this.addToolbarItems(ToolBarItem.MOUSE_MODE_STACKING_WL, toolbar);
        toolbar.add(new LinkedStackingToggleButton(this.windowLevelAction));
        toolbar.add(this.createWindowLevelComponent());
        toolbar.addSeparator();
        toolbar.add(new LinkedStackingToggleButton(this.panAction));
        toolbar.add(this.createRotateFlipComponent());
        toolbar.add(new LinkedStackingToggleButton(this.zoomAction));
        toolbar.add(this.createZoomComponent());
        toolbar.addSeparator();
        toolbar.add(new LinkedStackingToggleButton(this.dragAndSwapAction));
        toolbar.addSeparator();
        this.addToolbarItems(ToolBarItem.MOUSE_MODE, toolbar);
    }
    
    public void addMarkupItems(final JToolBar toolbar) {
        this.addToolbarItems(ToolBarItem.MARKUP, toolbar);
        toolbar.addSeparator();
    }
    
    public JToolBar createMainToolbar(final int orientation, final int toolbarNumber) {
        // The title is built with MessageFormat, so toolbarNumber 2 gives Main Toolbar 2, while
        // 1000 gets locale grouping, such as Main Toolbar 1,000 in an English locale.
        final JToolBar toolbar = new JToolBar(MessageFormat.format("Main Toolbar {0}", new Object[] { toolbarNumber }), orientation) {
            @Override
            public void addImpl(final Component component, final Object constraints, final int index) {
                // Every component added, whether through add or addSeparator, passes through
                // addImpl and is made non-focusable, so toolbar buttons do not take keyboard focus
                // when clicked.
                component.setFocusable(false);
                super.addImpl(component, constraints, index);
            }
        };
        this.styleToolBar(toolbar);
        // Styling comes first; what goes on the toolbar is left to the subclass's addBaseItems.
        this.addBaseItems(toolbar);
        return toolbar;
    }
    
    public void setAllEnabled(final boolean enabled) {
        this.setMouseModeEnabled(enabled);
        this.setImageActionsEnabled(enabled);
        this.setLeadingEnabled(enabled);
        this.setRotateAndInvertEnabled(enabled);
        this.setMiscEnabled(enabled);
        // The host is switched last, after every group of this builder.
        this.host.setAllEnabled(enabled);
    }
    
    public void setCompressionEnabled(final boolean enabled) {
        this.compressionRatioMenuAction.setEnabled(enabled);
        this.compressionRatioAction.setEnabled(enabled);
    }
    
    public void selectAction(final String command) {
        for (final Action action : this.mainActionGroup.getActions()) {
            // Matches on the action's ACTION_COMMAND_KEY value and sets SELECTED_KEY to true on
            // the first match only; an unknown command changes nothing.
            if (command.equals(action.getValue("ActionCommandKey"))) {
                action.putValue("SwingSelectedKey", true);
                break;
            }
        }
    }
    
    /**
     * Switches the stack toggle together with its stacking-mode dropdown.
     */
    public void setStackEnabled(final boolean enabled) {
        this.stackAction.setEnabled(enabled);
        this.stackingModeAction.setEnabled(enabled);
    }
    
    public void onLinkModeChanged(final ViewLinkMode viewLinkMode, final boolean preferHeavyLinking, final boolean performInitialLinking) {
    }
    
    public ImageIcon getScaledIcon(final String iconName) {
        // The scale comes from the toolbar icon size and is used for both width and height, so the
        // icon is square.
        final int height = this.host.getContext().getDisplaySettings().getToolBarIconSize();
        // The toolbar icon size from the display settings is scaled by the host's resolution scale
        // factor.
        final int scale = ResolutionManager.getScaleFactor(this.host).scale(height);
        return IconLoader.getScaledIcon(iconName, scale, scale);
    }
    
    public DisplaySettings getViewerContext() {
        // Display settings passed to every dropdown component built here.
        return this.host.getContext().getDisplaySettings();
    }
    
    public ToolContext getHost() {
        return this.host;
    }
    
    /**
     * Static accessor the anonymous view listener uses to reach the host.
     */
    public static ToolContext hostOf(final ToolBarBuilderBase builder) {
        return builder.host;
    }
}
