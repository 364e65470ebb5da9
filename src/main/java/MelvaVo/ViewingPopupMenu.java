/*
 * Popup menu for the image viewing panel that extends ToolbarPanel with drag-and-swap, two
 * linked-stacking items, series and image layout submenus and a user preferences item.
 * createMenuItems builds these items. buildEssentialMenu and buildCompleteMenu place them in
 * order, either into the tool set submenu or straight into this menu. refreshState reloads the
 * tool set settings, syncs the linked-stacking selection with the host, clears the menu and
 * refills it with the menu provider's items followed by the rebuilt tool set. The menu provider is
 * fetched from the viewer extensions once, in the constructor.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Session.ViewLinkMode;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Concrete implementation of the popup menu for the image viewing panel.
 */
public class ViewingPopupMenu extends ToolbarPanel
{
    private static final String USER_PREFERENCES_MENU_LABEL = Messages.localize("ViewingPopupMenuControl.UserPreferences.Menu.Label");
    private static final String IMAGE_LAYOUT_MENU_LABEL = Messages.localize("ViewingPopupMenuControl.ImageLayout.Menu.Label");
    private static final String SERIES_LAYOUT_MENU_LABEL = Messages.localize("ViewingPopupMenuControl.SeriesLayout.Menu.Label");
    private static final String DRAG_AND_SWAP_MENU_LABEL = Messages.localize("ViewingPopupMenuControl.DragAndSwap.Menu.Label");

    public LinkModeMenuItem autoLinkedStackingItem;
    public LinkModeMenuItem manualLinkedStackingItem;
    public JComponent seriesLayoutMenu;
    public JComponent imageLayoutMenu;
    public ActionMenuItem userPreferencesItem;

    /** The {@code MenuProvider} obtained from the viewer. */
    private final MenuProvider menuBuilder;
    /** Adapts this popup menu to the {@code MinimalMenuInterface}. */
    private final MinimalMenuInterface menuAdaptor;

    public ViewingPopupMenu(final Viewer host, final String name)
    {
        super(host, name);

        this.menuBuilder = host.getExtensions().getMenuProvider();
        this.menuAdaptor = new MinimalJPopupMenuAdaptor(this);
    }

    @Override
    public void refreshState()
    {
        this.toolSetName = viewer.getSettings().getToolbarSettings().getToolSetName();
        this.toolSetVisible = viewer.getSettings().getToolbarSettings().isToolSetVisible();
        // Each refresh replaces the tool set submenu with a new one named from the current
        // settings.
        this.toolSetMenu = new ToolSubMenu(this.toolSetName, true);
        toolSetMenu.setIcon(IconLoader.getIcon("toolbar-16.png"));

        // createMenuItems must have run before this, because these two fields are assigned only
        // there; otherwise this line throws NullPointerException.
        this.autoLinkedStackingItem.setSelected(getViewer().getHost().isAutoLinkedStacking());
        this.manualLinkedStackingItem.setSelected(getViewer().getHost().isManualLinkedStacking());

        // Everything is cleared first, so earlier entries are not duplicated. The provider items
        // and their separator are then added before rebuildToolSet runs.
        this.removeAll();
        this.refreshItems();
        this.rebuildToolSet();
    }

    /**
     * Override {@code ToolbarPanel#createMenuItems()} to create the additional items used by this menu.
     */
    @Override
    public void createMenuItems()
    {
        // The base items are created first. annotationItem is reassigned after that call, so it
        // holds the drag-and-swap item whatever the base class set.
        super.createMenuItems();

        this.annotationItem = new ActionMenuItem("DRAG-AND-SWAP", Hotkey.DRAG_AND_SWAP, DRAG_AND_SWAP_MENU_LABEL, IconLoader.getIcon("drag-and-swap.png"), 0, new DragAndSwapAction(this.viewer));

        // View Link modes
        final ViewLinkModeAction viewLinkModeAction = new ViewLinkModeAction((Viewer)viewer) {
            @Override
            public void onModeSelected(final ViewLinkMode linkMode)
            {
                // One action serves both linked-stacking items. It receives the mode from the
                // chosen item's action command and tells the host to switch to it, passing true.
                Log.trace(linkMode.getShortDescription() + " is selected from toolbar dropdown or Tools/Pie menu.");
                viewer.getHost().setLinkMode(linkMode, true);
            }
        };
        // The current link mode decides which of the two items starts selected.
        final ViewLinkMode currentMode = ((Viewer)viewer).getModel().getLinkMode();

        // The shared ButtonGroup makes the two linked-stacking items mutually exclusive.
        final ButtonGroup group = new ButtonGroup();
        this.autoLinkedStackingItem = new LinkModeMenuItem(
                                                        ViewLinkMode.AUTO_LINKED_STACKING.getActionCommand(),
                                                        Hotkey.AUTO_LINKED_STACKING.getLabel(),
                                                        ViewLinkMode.AUTO_LINKED_STACKING.getShortDescription(),
                                                        IconLoader.getIcon("auto-linked-stacking.png"),
                                                        currentMode == ViewLinkMode.AUTO_LINKED_STACKING,
                                                        viewLinkModeAction);
        this.manualLinkedStackingItem = new LinkModeMenuItem(
                                                        ViewLinkMode.MANUAL_LINKED_STACKING.getActionCommand(),
                                                        Hotkey.AUTO_LINKED_STACKING.getLabel(),
                                                        ViewLinkMode.MANUAL_LINKED_STACKING.getShortDescription(),
                                                        IconLoader.getIcon("linked-stacking.png"),
                                                        currentMode == ViewLinkMode.MANUAL_LINKED_STACKING,
                                                        viewLinkModeAction);
        group.add(this.autoLinkedStackingItem);
        group.add(this.manualLinkedStackingItem);

        // Series Layout menu
        final JMenu seriesLayoutMenu = new JMenu(SERIES_LAYOUT_MENU_LABEL);
        seriesLayoutMenu.setIcon(IconLoader.getIcon("series-layout.png"));

        // The per-monitor layout items come first, then a separator, then one grid entry for each
        // LayoutPreset value, all under the same command node path.
        SeriesLayoutMenu.addLayoutItems("CHANGE-SERIES-LAYOUT-PER_MONITOR", seriesLayoutMenu, this.getViewer());
        seriesLayoutMenu.addSeparator();

        for (final LayoutPreset preset : LayoutPreset.values()) {
            final String nodePath = "CHANGE-SERIES-LAYOUT-PER_MONITOR";
            final Menu gridMenu = SeriesLayoutMenu.createGridMenuItem(nodePath, preset.getGrid(), preset.getName(), this.getViewer());

            seriesLayoutMenu.add(gridMenu);
        }
        this.seriesLayoutMenu = seriesLayoutMenu;

        // Image Layout menu
        final JMenu imageLayoutMenu = new JMenu(IMAGE_LAYOUT_MENU_LABEL);
        imageLayoutMenu.setIcon(IconLoader.getIcon("image-layout.png"));

        // The image layout submenu holds only the standard layout items, without presets.
        SeriesLayoutMenu.addLayoutItems("CHANGE-IMAGE-LAYOUT", imageLayoutMenu, this.getViewer());
        this.imageLayoutMenu = imageLayoutMenu;

        // Misc
        this.userPreferencesItem = new ActionMenuItem("USER-PREFERENCES", Hotkey.USER_PREFERENCES, USER_PREFERENCES_MENU_LABEL, IconLoader.getIcon("preferences.png"), 0, new UserPreferencesDialogHandler(this.viewer));
    }

    /**
     * Override {@code ToolbarPanel#buildEssentialMenu(boolean)} to customize the ordering and
     * grouping of the menu items. The {@code boolean toShowSubMenu} parameter determines whether
     * the items are added to the tool set submenu or directly to {@code this} menu object.
     *
     * @see #buildCompleteMenu(boolean)
     * @see ToolbarPanel#buildEssentialMenu(boolean)
     */
    @Override
    public void buildEssentialMenu(final boolean toShowSubMenu)
    {
        // buildMenu runs first with the same flag, and the groups below are appended after
        // whatever it adds.
        this.buildMenu(toShowSubMenu);

        // With toShowSubMenu true, every following group goes into the tool set submenu; otherwise
        // it goes straight into this popup. The casts to MinimalMenuInterface below require that
        // both kinds of target implement it.
        final JComponent menu = toShowSubMenu ? this.toolSetMenu : this;

        this.addSeparatorTo(menu);

        this.registerMenu(MenuCategory.ANNOTATION, (MinimalMenuInterface)menu);
        this.registerMenu(MenuCategory.ANNOTATION_TOOLS, (MinimalMenuInterface)menu, false);

        this.addSeparatorTo(menu);

        // Linked Stacking
        this.addItem(menu, this.autoLinkedStackingItem);
        this.addItem(menu, this.manualLinkedStackingItem);

        this.addSeparatorTo(menu);

        // The cast requires the viewer's host to be a ViewerHost; its gesture handler supplies a
        // ready-made menu item.
        final ViewerHost host = (ViewerHost)getViewer().getHost();
        this.addItem(menu, host.getGestureHandler().getMenuItem());

        // Layout
        this.registerMenu(MenuCategory.LAYOUT, (MinimalMenuInterface)menu);
        this.addItem(menu, this.seriesLayoutMenu);
        this.addItem(menu, this.imageLayoutMenu);

        this.addSeparatorTo(menu);

        this.registerMenu(MenuCategory.IMAGE_TOOLS, (MinimalMenuInterface)menu);
        this.addItem(menu, this.resetItem);
    }

    /**
     * Override {@code ToolbarPanel#buildCompleteMenu(boolean)} to customize the ordering and
     * grouping of the menu items. The {@code boolean toShowSubMenu} parameter determines whether
     * the items are added to the tool set submenu or directly to {@code this} menu object.
     *
     * @see #buildEssentialMenu(boolean)
     * @see ToolbarPanel#buildCompleteMenu(boolean)
     */
    @Override
    public void buildCompleteMenu(final boolean toShowSubMenu)
    {
        // The complete menu is the essential menu followed by the text overlay, manipulation,
        // image transform and info groups. All of them go to the same target as the essential
        // part.
        buildEssentialMenu(toShowSubMenu);

        final JComponent menu = toShowSubMenu ? this.toolSetMenu : this;

        this.addSeparatorTo(menu);
        this.addItem(menu, this.textOverlayItem);

        this.registerMenu(MenuCategory.MANIPULATION, (MinimalMenuInterface)menu, false);
        final ViewerHost host = (ViewerHost)getViewer().getHost();
        this.addItem(menu, host.getGestureHandler().getMenuItem());

        this.addSeparatorTo(menu);
        this.addItem(menu, this.invertItem);
        this.addItem(menu, this.flipHorizontalItem);
        this.addItem(menu, this.flipVerticalItem);
        this.addItem(menu, this.rotateLeftItem);
        this.addItem(menu, this.rotateRightItem);

        this.addSeparatorTo(menu);
        this.addItem(menu, this.headerInfoItem);
        this.addItem(menu, this.userPreferencesItem);
    }

    /** Adds the menu provider's items for the viewer, followed by a separator. */
    private void refreshItems()
    {
        final Viewer viewer = this.getViewer();
        // The provider fills this popup through menuAdaptor, the MinimalMenuInterface view of this
        // menu created in the constructor.
        this.menuBuilder.populateMenu(viewer, this.menuAdaptor);
        this.addSeparator();
    }

    private Viewer getViewer()
    {
        return (Viewer)this.viewer;
    }
}
