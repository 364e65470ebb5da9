/*
 * Builds four Swing actions for a tool group from labels, tooltips, icons and handlers that a
 * subclass supplies, then places them in menus and a toolbar and switches them on or off together.
 * initActions must run before onActivate, addMenuItems or addToolbarItems, because those read the
 * action fields, which stay null until then. Every action gets its own handler from a separate
 * createActionHandler call.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public abstract class BaseActionGroup extends HelpView
{

    public BaseActionGroup(ProtocolRepository protocolRepository)
    {
        super(protocolRepository);
    }

    /**
     * Calls the abstract getters, so a subclass must have the state they read ready before calling
     * this. primaryMenuAction and primaryAction are two distinct objects that carry the same menu
     * text and icon.
     */
    public void initActions()
    {
        this.primaryMenuAction = createAction();
        this.primaryAction = createAction();
        this.secondaryAction = ActionBuilder.createNamedAction(
                getSecondaryLabel(),
                getSecondaryTooltip(),
                getSecondaryIcon(),
                null,
                null,
                createActionHandler()
            );
        this.tertiaryAction = ActionBuilder.createNamedAction(
                getPrimaryLabel(),
                getPrimaryTooltip(),
                getPrimaryIcon(),
                null, null,
                createActionHandler()
            );
    }

    /**
     * Loads the icon by name through IconLoader, whereas the primary and secondary getters return
     * icons directly.
     */
    private Action createAction()
    {
        return ActionBuilder.createNamedAction(
                    getMenuLabel(),
                    getMenuTooltip(),
                    IconLoader.getIcon(getMenuIconName()),
                    null,
                    null,
                    createActionHandler()
                );
    }

    public abstract ActionEventHandler createActionHandler();

    public abstract String getPrimaryLabel();
    public abstract String getPrimaryTooltip();
    public abstract ImageIcon getPrimaryIcon();
    public abstract String getSecondaryLabel();
    public abstract String getSecondaryTooltip();
    public abstract ImageIcon getSecondaryIcon();
    public abstract String getMenuLabel();
    public abstract String getMenuTooltip();
    public abstract String getMenuIconName();

    /**
     * Applies one flag to all four actions, so every menu item and toolbar button built from them
     * follows it.
     */
    @Override
    public void onActivate(boolean active)
    {
        primaryAction.setEnabled(active);
        primaryMenuAction.setEnabled(active);
        secondaryAction.setEnabled(active);
        tertiaryAction.setEnabled(active);
    }

    @Override
    public boolean addMenuItems(MenuType category, MinimalMenuInterface menu)
    {
        // Returns true only for the two categories it fills, so the caller can tell whether
        // anything was added.
        if (category == MenuCategory.TOOLS)
        {
            menu.add(wrapMenuItem(primaryMenuAction));
            return true;
        }
        if (category == MenuCategory.MEASUREMENTS)
        {
            menu.add(wrapMenuItem(secondaryAction));
            menu.add(wrapMenuItem(tertiaryAction));
            return true;
        }
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem category, JToolBar toolbar)
    {
        // Adds the primary button, a separator, the secondary and tertiary buttons, and a closing
        // separator.
        if (category == ToolBarItem.PACS)
        {
            toolbar.add(wrapToolbarButton(primaryAction));
            toolbar.addSeparator();
            toolbar.add(wrapToolbarButton(secondaryAction));
            toolbar.add(wrapToolbarButton(tertiaryAction));
            toolbar.addSeparator();
            return true;
        }
        return false;
    }

    public Action primaryAction;
    public Action primaryMenuAction;
    public Action secondaryAction;
    public Action tertiaryAction;

}
