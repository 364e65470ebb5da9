/*
 * Turns the entries of an ActionSource into Swing actions and places them in three spots: a
 * submenu for the RIS menu type, two toolbar buttons plus a drop-down component at the PACS
 * toolbar location, and a titled popup grouped by entry group. The constructor builds everything
 * once. It then registers ActionsRefreshListener for ViewerEvent, so each such event re-reads the
 * source's first and second entries into the two toolbar actions. ViewerAttachListener removes
 * that listener when the viewer closes. onActivate enables or disables the actions and submenu
 * items together according to the source's availability.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ProMedicusMenu extends HelpView {
    private final Viewer viewer;
    private final ActionSource actionSource;
    private final EventListener refreshListener;
    /**
     * One Action per entry from the source, in source order; built once in initMenus and also
     * walked by the popup.
     */
    private List actionEntries;
    /**
     * The two toolbar actions are created once in bindActions and later updated in place by
     * configureActions, so buttons already on a toolbar keep the same action objects.
     */
    private Action firstAction;
    private Action secondAction;
    private Action dropdownAction;
    private JPopupMenu popupMenu;
    private JMenu promedMenu;
    /**
     * Menu items for actionEntries in the same order; addMenuItems adds them to promedMenu each
     * time it handles the RIS type.
     */
    private List menuItems;

    public ProMedicusMenu(Viewer viewer, ActionSource actionSource) {
        super(viewer.getContext());
        this.viewer = viewer;
        this.actionSource = actionSource;
        // initMenus reads the source's entries before refresh() is called at the end of this
        // constructor.
        initMenus();
        // Kept in a field so ViewerAttachListener can remove this same instance when the viewer
        // closes.
        refreshListener = new ActionsRefreshListener(this);
        this.viewer.getContext().addListener(ViewerEvent.class, refreshListener);
        this.viewer.addViewerListener(new ViewerAttachListener(this));
        this.actionSource.refresh();
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Returns true only for MenuCategory.RIS, telling the caller that this view supplied items
        // for that menu.
        if (menuType == MenuCategory.RIS) {
            addMenuItemsTo(menu, promedMenu, menuItems);
            return true;
        } else {
            return false;
        }
    }

    private String proMedicusTitle() {
        return "Pro Medicus Actions";
    }

    private Action createAction(ActionEntry entry) {
        // Builds a plain action from an entry's command key, name and icon; every action shares
        // the source's single action handler.
        return ActionBuilder.createAction(entry.getCommandKey(), entry.getName(), IconLoader.getIcon(entry.getIconName()), actionSource.getActionHandler());
    }

    private void initMenus() {
        actionEntries = createActionItems();
        promedMenu = new JMenu("Pro Medicus");
        promedMenu.setIcon(IconLoader.getIcon("promed-20.png"));
        menuItems = createMenuItems(actionEntries);
        dropdownAction = ActionBuilder.createDropdownAction(proMedicusTitle(), IconLoader.getIcon("promed-dropdown-32.png"));
        // The popup fills itself in its instance initializer from actionEntries, so it must be
        // created after createActionItems.
        popupMenu = new JPopupMenu(proMedicusTitle()) {
            private void populate() {
                setBorder(BorderFactory.createTitledBorder(getLabel()));
                ActionGroupKey previousKey = null;
                Iterator actionIterator = getActionEntries(ProMedicusMenu.this).iterator();
                while (actionIterator.hasNext()) {
                    Action action = (Action)actionIterator.next();
                    GroupedActionEntry group = findGroup(action);
                    // Actions whose command key matches no group in the source are left out of the
                    // popup.
                    if (group == null) {
                        continue;
                    }
                    // Separate consecutive actions that belong to different groups
                    ActionGroupKey groupKey = group.getGroupKey();
                    // Group keys are compared by identity, and only neighbouring actions are
                    // compared; e.g. keys A, A, B, A get separators before B and before the last
                    // A.
                    if (previousKey != null &&
                        groupKey != previousKey) {
                        addSeparator();
                    }
                    previousKey = groupKey;
                    add(HelpView.createMenuItem(action));
                }
            }

            private GroupedActionEntry findGroup(Action action) {
                // Linear search that matches the action's command key value against each group's
                // command key; the first match wins, and null means none.
                List groups = getActionSource(ProMedicusMenu.this).getActions();
                Iterator groupIterator = groups.iterator();
                while (groupIterator.hasNext()) {
                    GroupedActionEntry group = (GroupedActionEntry)groupIterator.next();
                    if (group.getCommandKey().equals(action.getValue("ActionCommandKey"))) {
                        return group;
                    }
                }
                return null;
            }

            @Override
            public void show(Component component, int x, int y) {
                // Re-applies the current look and feel to the popup and its items before each
                // showing.
                SwingUtilities.updateComponentTreeUI(this);
                super.show(component, x, y);
            }

            {
                populate();
            }
        };
        // Runs last in initMenus; it needs the source's first and second entries to create the
        // toolbar actions.
        bindActions();
    }

    private List createActionItems() {
        List entries = actionSource.getActions();
        List actions = new ArrayList();
        Iterator entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            GroupedActionEntry entry = (GroupedActionEntry)entryIterator.next();
            // Each entry becomes an action labelled with its category label and carrying its
            // description, icon and mnemonic.
            actions.add(createTypedAction(entry));
        }
        return actions;
    }

    private List createMenuItems(List actions) {
        List menuItems = new ArrayList();
        Iterator actionIterator = actions.iterator();
        while (actionIterator.hasNext()) {
            Action action = (Action)actionIterator.next();
            menuItems.add(createMenuItem(action));
        }
        return menuItems;
    }

    private ToolbarComponent createToolbarComponent() {
        return new ToolbarComponent(dropdownAction, popupMenu, viewer.getDisplaySettings());
    }

    private void addMenuItemsTo(MinimalMenuInterface menu, JMenu promedMenu, List items) {
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            JMenuItem item = (JMenuItem)itemIterator.next();
            // The same JMenu and item objects are reused on every call rather than rebuilt.
            promedMenu.add(item);
        }
        menu.add(promedMenu);
    }

    private Action createTypedAction(ActionEntry entry) {
        return ActionBuilder.createEntryAction(entry.getCommandKey(), entry.getCategory().getLabel(), entry.getDescription(),
            IconLoader.getIcon(entry.getIconName()), Integer.valueOf(entry.getMnemonic()), actionSource.getActionHandler());
    }

    private void bindActions() {
        ActionEntry firstEntry = actionSource.getFirstEntry();
        ActionEntry secondEntry = actionSource.getSecondEntry();
        firstAction = createAction(firstEntry);
        secondAction = createAction(secondEntry);
    }

    private void configureActions() {
        ActionEntry firstEntry = actionSource.getFirstEntry();
        ActionEntry secondEntry = actionSource.getSecondEntry();
        // Overwrites values on the existing action objects so buttons built from them pick up the
        // new key, name and icon; the toolbar is then reset.
        configureAction(firstAction, firstEntry.getCommandKey(), firstEntry.getName(), IconLoader.getIcon(firstEntry.getIconName()));
        configureAction(secondAction, secondEntry.getCommandKey(), secondEntry.getName(), IconLoader.getIcon(secondEntry.getIconName()));
        viewer.resetToolbar();
    }

    private void configureAction(Action action, String actionKey, String name, ImageIcon icon) {
        // These keys equal the values of Action.ACTION_COMMAND_KEY, Action.NAME and
        // Action.LARGE_ICON_KEY.
        action.putValue("ActionCommandKey", actionKey);
        action.putValue("Name", name);
        action.putValue("SwingLargeIconKey", icon);
    }

    private void setActionsEnabled(boolean enabled) {
        firstAction.setEnabled(enabled);
        secondAction.setEnabled(enabled);
        // The drop-down action follows the same enabled state as the two toolbar actions.
        dropdownAction.setEnabled(enabled);
    }

    private void setMenuEnabled(JMenu menu, List items, boolean enabled) {
        menu.setEnabled(enabled);
        Iterator itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            JMenuItem item = (JMenuItem)itemIterator.next();
            item.setEnabled(enabled);
        }
    }

    @Override
    public boolean addToolbarItems(ToolBarItem location, JToolBar toolbar) {
        // Each PACS call creates new buttons and a new ToolbarComponent around the same shared
        // actions and popup.
        if (location == ToolBarItem.PACS) {
            toolbar.add(createToolbarButton(firstAction));
            toolbar.add(createToolbarButton(secondAction));
            toolbar.add(createToolbarComponent());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivate(boolean connected) {
        // Enablement comes from actionSource.isAvailable() and is applied alike to the toolbar
        // actions, the drop-down, the submenu and its items.
        boolean enabled = actionSource.isAvailable();
        setActionsEnabled(enabled);
        setMenuEnabled(promedMenu, menuItems, enabled);
    }

    @Override
    public ImmutableList getMenuItems() {
        // Exposes a single plugin component that wraps the action source.
        return ImmutableList.of(new PluginComponent(actionSource));
    }

    public Viewer getViewer() {
        return viewer;
    }

    /**
     * Static accessors let the listener classes and the anonymous popup reach this menu's private
     * state.
     */
    public static EventListener getRefreshListener(ProMedicusMenu menu) {
        return menu.refreshListener;
    }

    public static void refreshActions(ProMedicusMenu menu) {
        menu.configureActions();
    }

    public static List getActionEntries(ProMedicusMenu menu) {
        return menu.actionEntries;
    }

    public static ActionSource getActionSource(ProMedicusMenu menu) {
        return menu.actionSource;
    }
}
