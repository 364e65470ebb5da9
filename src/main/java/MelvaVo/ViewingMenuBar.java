/*
 * Builds the menu bar of a viewer window by overriding the MenuBarBase hooks. The create methods
 * construct menu items and submenus with their actions, and the populate methods place those
 * items, plus items registered by menu category, into the menus. The populate methods and
 * refreshMenus use the items the create methods build, so the create steps must run before them.
 * populateMenuBar attaches the menus in their final order and starts them disabled.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;
import GuiUtilities.Util.WrappingMenu;

import Viewer.Handler.AboutDialogHandler;
import Viewer.Handler.GUIExitHandler;
import Viewer.Session.ViewLinkMode;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenu;

public class ViewingMenuBar extends MenuBarBase
{
    /**
     * Labels are localized once, when the class loads, so later lookups reuse these strings.
     */
    private static final String REPORTS_MENU_LABEL = Messages.localize(
            "ViewingMenuBar.Reports.Menu.Label");
    private static final String LICENSING_ASSISTANT_LABEL = Messages.localize(
            "ViewingMenuBar.LicensingAssistant.MenuItem.Label");   
    private static final String CONTACT_INFO_LABEL = Messages.localize(
            "ViewingMenuBar.ServiceAndSupportContactInformation.MenuItem.Label");
    private static final String RELEASE_NOTES_LABEL = Messages.localize(
            "ViewingMenuBar.ReleaseNotes.MenuItem.Label");
    private static final String ABOUT_LABEL = Messages.localize(
            "ViewingMenuBar.About.MenuItem.Label");
    private static final String QUICK_REFERENCE_LABEL = Messages.localize(
            "ViewingMenuBar.QuickReference.MenuItem.Label");
    private static final String USER_GUIDE_LABEL = Messages.localize(
            "ViewingMenuBar.UserGuide.MenuItem.Label");
    private static final String QUEUE_MANAGER_LABEL = Messages.localize(
            "ViewingMenuBar.QueueManager.MenuItem.Label");
    private static final String ERROR_MESSAGE_LIST_LABEL = Messages.localize(
            "ViewingMenuBar.ErrorMessageList.MenuItem.Label");
    private static final String MANAGE_PROFILES_LABEL = Messages.localize(
            "ViewingMenuBar.ManageProfiles.MenuItem.Label");
    private static final String USER_PREFERENCES_LABEL = Messages.localize(
            "ViewingMenuBar.UserPreferences.MenuItem.Label");
    private static final String IMAGE_LAYOUT_LABEL = Messages.localize(
            "ViewingMenuBar.ImageLayout.MenuItem.Label");
    private static final String SERIES_LAYOUT_LABEL = Messages.localize(
            "ViewingMenuBar.SeriesLayout.MenuItem.Label");
    private static final String EXIT_LABEL = Messages.localize(
            "ViewingMenuBar.Exit.MenuItem.Label");
    private static final String CLOSE_WINDOW_LABEL = Messages.localize(
            "ViewingMenuBar.CloseWindow.MenuItem.Label");
    private static final String OPEN_FILE_LABEL = Messages.localize(
        "ViewingMenuBar.OpenFile.MenuItem.Label");
    
    //items
    public ActionMenuItem reportsItem;
    /**
     * Item fields stay null until their create method runs; they are public, so other code can
     * reach them.
     */
    public ActionMenuItem openFileItem;
    public ActionMenuItem exitItem;
    public ActionMenuItem seriesLayoutItem;
    public ActionMenuItem imageLayoutItem;
    /**
     * Separate from the inherited fileMenuContent; the viewer layout builds this one in
     * createFileMenu.
     */
    private JMenu fileMenu;
    public ActionMenuItem userPreferencesItem;
    public ActionMenuItem manageProfilesItem;
    public ActionMenuItem errorMessageListItem;
    public ActionMenuItem queueManagerItem;
    public ActionMenuItem userGuideItem;
    public ActionMenuItem quickReferenceItem;
    public ActionMenuItem aboutItem;
    public ActionMenuItem releaseNotesItem;
    public ActionMenuItem licensingAssistantItem;
    public ActionMenuItem serviceContactItem;
    /**
     * Null until createReportsMenu runs; getReportsMenu returns it as is.
     */
    private JMenu reportsMenu;

    /**
     * 
     * Constructor.
     * 
     * @param contextIn viewer
     */
    public ViewingMenuBar(Viewer contextIn)
    {
        super(contextIn);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#populateMenuBar()
     */
    @Override
    public void populateMenuBar()
    {
        // The help menu is added only after addMenuBar and context.addMenuItem have run, making it
        // the last menu added to the bar.
        getMenuBar().add(fileMenuContent);
        getMenuBar().add(displayMenu);
        getMenuBar().add(layoutMenu);
        getMenuBar().add(viewLinkMenu);
        getMenuBar().add(toolsMenu);
        getMenuBar().add(fileMenu);
        getMenuBar().add(reportsMenu);
        addMenuBar(getMenuBar());
        context.addMenuItem(this);
        getMenuBar().add(helpMenu);

        // Menus start disabled; this needs seriesLayoutItem and imageLayoutItem to exist already.
        refreshMenus(false);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#createLinkHandler()
     */
    @Override
    public void createLinkHandler()
    {
        // setViewLinkMode casts viewLinkMenu back to ViewLinkMenu, which holds because it is
        // created here.
        viewLinkMenu = new ViewLinkMenu((Viewer) context);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#createFileMenu()
     */
    @Override
    public void createFileMenu()
    { 
        Viewer viewer = (Viewer) context;
        // context must be a Viewer for this cast, as in every method here that uses it.
        fileMenu = viewer.getViewerContext().getLayout().createMenu(viewer);

    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#createActions()
     */
    @Override
    public void createActions()
    {
        // super runs first so the base class's items are created before this class's own.
        super.createActions();
        
        Viewer viewer = (Viewer) context;
        
        //create access to open dialog from menu
        openFileItem = new ActionMenuItem("OPEN-FILE", Hotkey.OPEN_FILE,
            OPEN_FILE_LABEL, IconLoader.getIcon("open.png"),
            KeyEvent.VK_O, new OpenDicomDirAction(viewer));
        // The display cache is the close-window item's listener, and populateFileMenu also takes a
        // menu item from it.
        closeWindowItem = new ActionMenuItem("CLOSE-WINDOW", CLOSE_WINDOW_LABEL,
            IconLoader.getIcon("close-window.png"), 0,
            getModelContext().getDisplayCache());
        
        //create exit from application
        exitItem= new ActionMenuItem("EXIT", Hotkey.EXIT, EXIT_LABEL,
            IconLoader.getIcon("exit-16.png"), KeyEvent.VK_Q,
            new GUIExitHandler());

    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#populateFileMenu()
     */
    @Override
    public void populateFileMenu()
    {
        // File menu order: display cache item, start category, open file, the FILE category, later
        // and additional categories, close-all if present, recent files, close window, end
        // category, session items and Exit last.
        fileMenuContent.add(getModelContext().getDisplayCache().getMenuItem());
        addCategoryItems(MenuCategory.FILE_START, fileMenuContent);
        fileMenuContent.addSeparator();
        fileMenuContent.add(openFileItem);
        fileMenuContent.addSeparator();
        insertCategoryItems(MenuCategory.FILE, fileMenuContent);
        
        addCategoryItems(MenuCategory.FILE_LATER, fileMenuContent);
        addCategoryItems(MenuCategory.FILE_ADDITIONAL, fileMenuContent);
        fileMenuContent.addSeparator();
        
        ActionMenuItem extraItem = getModelContext().getStudyModel().getCloseAllItem();
        // The study model may offer no close-all item; its separator is then left out too.
        if (extraItem != null) {
            fileMenuContent.add(extraItem);
            fileMenuContent.addSeparator();
        }
        addCategoryItems(MenuCategory.FILE_RECENT, fileMenuContent);
        fileMenuContent.add(closeWindowItem);
        fileMenuContent.addSeparator();
        
        addCategoryItems(MenuCategory.FILE_END, fileMenuContent);
        // The session's items (new session, lock session, switch user) come just before Exit.
        if (addCategoryItems(MenuCategory.SESSION, fileMenuContent)) {
            fileMenuContent.addSeparator();
        }
        fileMenuContent.add(exitItem);
    }

    /**
     * 
     * Get model context.
     * 
     * @return model context
     */
    private ViewerFrameController getModelContext()
    {
        // The viewer's frame controller supplies the display cache, study model, documents and
        // series header used by the menus.
        return ((Viewer) context).getViewerContext();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#populateDisplayMenu()
     */
    @Override
    public void populateDisplayMenu()
    {
        addCategoryItems(MenuCategory.LAYOUT, displayMenu);        
        displayMenu.add(displayItemOne);
        displayMenu.add(displayItemTwo);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#createLayoutActions()
     */
    @Override
    public void createLayoutActions()
    {
        super.createLayoutActions();
        
        // Each layout item gets its own LayoutActionListener for the same viewer; both are toggled
        // by refreshMenus.
        seriesLayoutItem = new ActionMenuItem("SERIES-LAYOUT", SERIES_LAYOUT_LABEL,
            IconLoader.getIcon("series-layout.png"), KeyEvent.VK_L, 
            new LayoutActionListener(getViewer()));
        imageLayoutItem = new ActionMenuItem("IMAGE-LAYOUT", IMAGE_LAYOUT_LABEL,
            IconLoader.getIcon("image-layout.png"), KeyEvent.VK_I,
            new LayoutActionListener(getViewer()));
    
    }
    /**
     * 
     * {@inheritDoc}
     *
     * @see MelvaVo.MenuBarBase#populateLayoutMenu()
     */
    @Override
    public void populateLayoutMenu()
    {
        // This class's two layout items come first, above a separator and whatever the base class
        // adds.
        layoutMenu.add(seriesLayoutItem);
        layoutMenu.add(imageLayoutItem);
        layoutMenu.addSeparator();
        super.populateLayoutMenu();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#populateToolsMenu()
     */
    @Override
    public void populateToolsMenu()
    {
        toolsMenu.add(userPreferencesItem);
        // Profile management is offered only when the session has a roaming profile store.
        if (getModelContext().getViewer().getContext().getRoamingProfileStore() != null) {
            toolsMenu.add(manageProfilesItem);
        }
        addCategoryItems(MenuCategory.TOOLS_START, toolsMenu);
        addCategoryItems(MenuCategory.TOOLS_MID, toolsMenu);       
        addCategoryItems(MenuCategory.TOOLS, toolsMenu);
        addCategoryItems(MenuCategory.MAIN_MENU, toolsMenu);
        toolsMenu.addSeparator();
        addCategoryItems(MenuCategory.TOOLS_END, toolsMenu);
        // The base class's tools menu item sits between the end and extra categories.
        toolsMenu.add(toolsMenuItem);
        addCategoryItems(MenuCategory.TOOLS_EXTRA, toolsMenu);
        // The queue manager item is listed only where TaskManagerWindows reports support.
        if (TaskManagerWindows.isTaskManagerSupported()) {
            toolsMenu.add(queueManagerItem);
        }
        addCategoryItems(MenuCategory.HELP_MID, toolsMenu);
        // The error message list is always the last tools item.
        toolsMenu.add(errorMessageListItem);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     * @see MelvaVo.MenuBarBase#populateHelpMenu()
     */
    @Override
    public void populateHelpMenu()
    {
        // Reconstructed contexts get release notes and document hooks around the user guide;
        // others get contact and licensing items only when a series header exists, then one item
        // per help document.
        if (getModelContext().isReconstructed()) {
            // These two calls bracket the user guide, so whatever the context adds for
            // DOCUMENT_START and DOCUMENT_END lands before and after it.
            context.addMenu(MenuCategory.DOCUMENT_START, new MinimalJMenuAdaptor(helpMenu));
            helpMenu.add(userGuideItem);
            context.addMenu(MenuCategory.DOCUMENT_END, new MinimalJMenuAdaptor(helpMenu));
            helpMenu.add(quickReferenceItem);
            helpMenu.add(releaseNotesItem);
            helpMenu.addSeparator();
        } else {
            if (getModelContext().getSeriesHeader() != null) {
                helpMenu.add(userGuideItem);
                helpMenu.add(quickReferenceItem);
                helpMenu.addSeparator();
                helpMenu.add(serviceContactItem);
                helpMenu.add(licensingAssistantItem);
                helpMenu.addSeparator();
            }
            // Each document's title serves as both command string and label, so two documents with
            // one title give items with the same command.
            for (HelpDocument document : (List<HelpDocument>) getModelContext().getDocuments()) {
                helpMenu.add(new ActionMenuItem(document.getTitle(), document.getTitle(), IconLoader
                        .getIcon("document.png"), 0, new OpenDocumentAction(context, document)));
            }
        }
       
        // Help category items (the log upload), media category items and About close the help
        // menu in both branches.
        addCategoryItems(MenuCategory.HELP, helpMenu);
        // Media category menus go after the help category items, just above About.
        context.addMenu(MenuCategory.MEDIA, new MinimalJMenuAdaptor(helpMenu));
        helpMenu.add(aboutItem);
    }

    /**
     * 
     * {@inheritDoc}
     *
     * @see MelvaVo.MenuBarBase#createToolActions()
     */
    @Override
    public void createToolActions()
    {
        super.createToolActions();
        // Preferences has a global hotkey and the P mnemonic; manage profiles uses Hotkey.NONE, so
        // it is reached only through the menu and its M mnemonic.
        userPreferencesItem = new ActionMenuItem("USER-PREFERENCES", Hotkey.USER_PREFERENCES, USER_PREFERENCES_LABEL,
            IconLoader.getIcon("preferences.png"), KeyEvent.VK_P,
            new UserPreferencesDialogHandler(context));
        
        manageProfilesItem = new ActionMenuItem("MANAGE-PROFILES", Hotkey.NONE, MANAGE_PROFILES_LABEL,
            IconLoader.getIcon("profile.png"), KeyEvent.VK_M,
            new ManageProfilesAction(context));

        errorMessageListItem = new ActionMenuItem("ERROR-MESSAGE-LIST", ERROR_MESSAGE_LIST_LABEL,
            IconLoader.getIcon("exclamation.gif"), KeyEvent.VK_E,
            new ErrorMessageListAction(context));          
        
         // The task manager window is looked up only when the item is chosen, not when the menu is
         // built.
         queueManagerItem = new ActionMenuItem("QUEUE-MANAGER", QUEUE_MANAGER_LABEL,
            IconLoader.getIcon("task-manager.png"), KeyEvent.VK_Q,
            new OsxAwareAction() {
                @Override
                public void executeAction(ActionEvent e)
                {
                    TaskManagerWindows.requireTaskManager().setVisible(true);
                }
            });
    
    }

    /**
     * 
     * {@inheritDoc}
     *
     * @see MelvaVo.MenuBarBase#createHelpActions()
     */
    @Override
    public void createHelpActions()
    {
        // User guide and quick reference each get their own HelpActionHandler; only the user guide
        // has the global help hotkey.
        userGuideItem = new ActionMenuItem("USER_GUIDE", Hotkey.HELP, USER_GUIDE_LABEL,
            IconLoader.getIcon("document.png"), KeyEvent.VK_U, 
            new HelpActionHandler(context));

        quickReferenceItem = new ActionMenuItem("QUICK_REF", QUICK_REFERENCE_LABEL,
            IconLoader.getIcon("document.png"),
            KeyEvent.VK_Q, new HelpActionHandler(context));
        
        // The localized About label is a MessageFormat pattern; the product's full version fills
        // its placeholder.
        aboutItem = new ActionMenuItem("ABOUT", MessageFormat.format(ABOUT_LABEL, 
            ProductInfo.getFullVersion()), IconLoader.getIcon("logo.png"),
            KeyEvent.VK_A, new AboutDialogHandler(context));

        // Release notes share AboutDialogHandler with the About item and differ only in command
        // and label.
        releaseNotesItem = new ActionMenuItem("RELEASE-NOTES", RELEASE_NOTES_LABEL,
            IconLoader.getIcon("release-notes.png"), KeyEvent.VK_R,
            new AboutDialogHandler(context));

        // Item to launch the Contact dialog
        serviceContactItem = new ActionMenuItem("SERVICE-AND-SUPPORT-CONTACT-INFO", 
            CONTACT_INFO_LABEL,
                IconLoader.getIcon("document.png"), 0,
                    new ContactInfoAction(context));
        
        // Item to launch the Licensing Assistant dialog 
        licensingAssistantItem = new ActionMenuItem(
            ProductInfo.OBTAIN_COMMAND, 
                LICENSING_ASSISTANT_LABEL,
                IconLoader.getIcon("document.png"), 0,
                new ContactInfoAction(context));
    }

    /**
     * 
     * {@inheritDoc} 
     *
     * @see MelvaVo.MenuBarBase#refreshMenus(boolean)
     */
    @Override
    public void refreshMenus(boolean enabled)
    {
        // Disabling also turns off the study model's close-all action and both layout items, then
        // repaints so the change shows at once.
        setMenuEnabled(enabled);
        getModelContext().getStudyModel().setCloseAllEnabled(enabled);
        seriesLayoutItem.setEnabled(enabled);
        imageLayoutItem.setEnabled(enabled);
        getMenuBar().repaint();
    }

    /**
     * 
     * {@inheritDoc} 
     *
     * @see MelvaVo.MenuBarBase#cleanup()
     */
    @Override
    public void cleanup()
    {
        // Only the base cleanup runs; this class adds nothing of its own to release.
        super.cleanup();
       
    }

    /**
     * Passes the mode to the view link menu so its selection matches; createLinkHandler must have
     * run first.
     */
    public void setViewLinkMode(ViewLinkMode viewLinkMode) {
        ((ViewLinkMenu) viewLinkMenu).updateSelection(viewLinkMode);
    }
    
    /**
     * 
     * Get reportsMenu.
     *
     * @return reportsMenu
     */
    public JMenu getReportsMenu() {
        return reportsMenu;
    }
    
    @Override
    public void createReportsMenu() {
      // Reports items are added when the menu is created, not when the bar is populated; R is its
      // mnemonic.
      reportsMenu = new WrappingMenu(REPORTS_MENU_LABEL, false);
      reportsMenu.setRolloverEnabled(true);
      reportsMenu.setMnemonic(KeyEvent.VK_R);
      addCategoryItems(MenuCategory.REPORTS, reportsMenu);
    }

    
    /**
     * Returns the viewer
     * 
     * @return
     *     The viewer
     */
    private Viewer getViewer()
    {
        // Same cast as getModelContext; context must be a Viewer.
        return (Viewer) context;
    }

}
