package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The menu bar of a viewer frame. The constructor builds it in steps that subclasses fill in:
 * initialize creates the actions and the menus and fills each menu, then populateMenuBar puts the
 * menus on the bar. Extensions add their items to a menu through addCategoryItems; the frame's
 * extensions hear of the finished bar through addMenuItem. The display menu's first two items show
 * and hide the frame's toolbar and status bar.
 */
public abstract class MenuBarBase
{
    public final ToolContext context;

    private final JMenuBar menuBar = new JMenuBar();

    public JMenu fileMenuContent;
    public JMenu displayMenu;
    public JMenu layoutMenu;
    public JMenu toolsMenu;
    public JMenu helpMenu;
    /** The menu particular to the kind of frame, made by createLinkHandler. */
    public JMenu viewLinkMenu;

    public ActionMenuItem closeWindowItem;
    public AdvancedLayoutMenuItem displayItemOne;
    public AdvancedLayoutMenuItem displayItemTwo;
    public AdvancedLayoutMenuItem toolsMenuItem;
    public ActionMenuItem helpItem;

    /**
     * The frame's menu manager must exist (initMenuManager), since the menus are filled from the
     * frame's extensions here.
     */
    public MenuBarBase(ToolContext context)
    {
        this.context = context;
        // These calls run from this constructor, before any subclass field initializer has run.
        // Overrides must not rely on subclass fields being set.
        initialize();
        populateMenuBar();
    }

    public void initialize()
    {
        // The actions are created first, because the populate steps below add their items to the
        // menus.
        createActions();
        createLayoutActions();
        createToolActions();
        createHelpActions();

        // The menus are created before createFileMenu and createLinkHandler, so those hooks can
        // use them.
        fileMenuContent = createMenu(Messages.localize("MenuBarBase.File.Menu.Label"), 'F'); //$NON-NLS-1$
        displayMenu = createMenu(Messages.localize("MenuBarBase.Display.Menu.Label"), 'D'); //$NON-NLS-1$
        layoutMenu = createMenu(Messages.localize("MenuBarBase.Layout.Menu.Label"), 'L'); //$NON-NLS-1$
        toolsMenu = createMenu(Messages.localize("MenuBarBase.Tools.Menu.Label"), 'T'); //$NON-NLS-1$
        helpMenu = createMenu(Messages.localize("MenuBarBase.Help.Menu.Label"), 'H'); //$NON-NLS-1$

        createFileMenu();
        // viewLinkMenu must exist by the end of this step, before the populate steps and
        // populateMenuBar use it.
        createLinkHandler();
        createReportsMenu();

        populateFileMenu();
        populateDisplayMenu();
        populateLayoutMenu();
        populateToolsMenu();
        populateHelpMenu();
        // Runs last, once every menu is filled but before the menus are on the bar.
        onCreated();
    }

    /** Puts the menus on the bar, in their order from left to right. */
    public abstract void populateMenuBar();

    /** Creates viewLinkMenu. */
    public abstract void createLinkHandler();

    /** Enables or disables the menus as the frame's state allows. */
    public abstract void refreshMenus(boolean enabled);

    public abstract void populateFileMenu();

    public abstract void populateDisplayMenu();

    public abstract void populateHelpMenu();

    /**
     * Creates the items of the display menu that show and hide the toolbar and the status bar,
     * checked as the frame shows them now.
     */
    public void createActions()
    {
        // Each item is checked as the frame shows its bar now; refresh keeps that state in step
        // later on.
        displayItemOne = new AdvancedLayoutMenuItem("TOOLBAR-TOGGLE", //$NON-NLS-1$
                Messages.localize("MenuBarBase.ShowToolbar.MenuItem.Label"), null, KeyEvent.VK_T, //$NON-NLS-1$
                context.isToolbarVisible(), new ToolbarAction(context));
        displayItemTwo = new AdvancedLayoutMenuItem("STATUSBAR-TOGGLE", //$NON-NLS-1$
                Messages.localize("MenuBarBase.ShowStatusBar.MenuItem.Label"), null, KeyEvent.VK_S, //$NON-NLS-1$
                context.isStatusBarVisible(), new StatusBarActionHandler(context));
    }

    public void createLayoutActions()
    {
    }

    /** The tools menu item that floats or docks the toolbar. */
    public void createToolActions()
    {
        // Checked as the frame's toolbar floats now.
        toolsMenuItem = new AdvancedLayoutMenuItem("TOOLBAR-DUPLICATION", //$NON-NLS-1$
                Messages.localize("MenuBarBase.FloatingToolbar.MenuItem.Label"), null, 0, //$NON-NLS-1$
                context.initCloseWindowAction().isToolbarFloating(), new ToolbarAction(context));
    }

    public void createHelpActions()
    {
        helpItem = new ActionMenuItem("USER_GUIDE", Hotkey.HELP, //$NON-NLS-1$
                Messages.localize("MenuBarBase.UserGuide.MenuItem.Label"), IconLoader.getIcon("document.png"), //$NON-NLS-1$ //$NON-NLS-2$
                KeyEvent.VK_U, new HelpActionHandler(context));
    }

    public void createFileMenu()
    {
    }

    public void createReportsMenu()
    {
    }

    public void populateLayoutMenu()
    {
        // Extensions add their items in three groups, in this order: layout options, layout tools,
        // then protocols.
        addCategoryItems(MenuCategory.LAYOUT_OPTIONS, layoutMenu);
        addCategoryItems(MenuCategory.LAYOUT_TOOLS, layoutMenu);
        addCategoryItems(MenuCategory.PROTOCOL_MENU, layoutMenu);
    }

    public void populateToolsMenu()
    {
        addCategoryItems(MenuCategory.TOOLS, toolsMenu);
        // Added after the extensions' items, so it always comes last in the tools menu.
        toolsMenu.add(toolsMenuItem);
    }

    public void onCreated()
    {
    }

    /** Undoes what the bar set up, when its frame closes. */
    public void cleanup()
    {
        // Takes every menu and component off the bar; the bar itself stays.
        menuBar.removeAll();
    }

    public JMenuBar getMenuBar()
    {
        return menuBar;
    }

    /** Installs the bar in the frame. */
    public void addMenuBar(JMenuBar bar)
    {
        // Installs the bar given, which need not be this object's own bar.
        context.setJMenuBar(bar);
    }

    public JMenu createMenu(String label, char mnemonic)
    {
        JMenu menu = new JMenu(label);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    /** Lets the frame's extensions add their items of the category to the menu. */
    public boolean addCategoryItems(MenuCategory category, JMenu menu)
    {
        return context.addMenu(category, new MinimalJMenuAdaptor(menu));
    }

    /** Like addCategoryItems, with a separator after each extension's items. */
    public boolean insertCategoryItems(MenuCategory category, JMenu menu)
    {
        return context.addMenuOption(category, new MinimalJMenuAdaptor(menu), true);
    }

    /** Adds a component, such as an information box, to the bar. */
    public void addItem(Component component)
    {
        menuBar.add(component);
    }

    public void setMenuEnabled(boolean enabled)
    {
        // getMenuCount counts every component on the bar. getMenu gives null for those that are
        // not menus, such as ones added through addItem, and those are skipped.
        for (int i = 0; i < menuBar.getMenuCount(); i++)
        {
            JMenu menu = menuBar.getMenu(i);
            if (menu != null)
            {
                menu.setEnabled(enabled);
            }
        }
    }

    public void setControlsEnabled(boolean enabled)
    {
        setMenuEnabled(enabled);
    }

    public void setInteractive(boolean interactive)
    {
        setMenuEnabled(interactive);
        // All menus are first turned on or off together, and then refreshMenus lets the subclass
        // adjust them for the frame's state.
        refreshMenus(interactive);
    }

    public void setToolbarSelected(boolean selected)
    {
        displayItemOne.setSelected(selected);
    }

    public void setStatusBarSelected(boolean selected)
    {
        displayItemTwo.setSelected(selected);
    }

    /** Checks the toolbar and status bar items as the frame shows them now. */
    public void refresh()
    {
        setToolbarSelected(context.isToolbarVisible());
        setStatusBarSelected(context.isStatusBarVisible());
        // Also brings the floating-toolbar item back in step with the frame.
        toolsMenuItem.setSelected(context.initCloseWindowAction().isToolbarFloating());
    }
}
