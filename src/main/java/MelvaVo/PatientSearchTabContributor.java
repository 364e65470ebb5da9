/*
 * Adds a patient search tab to the search frame dialog, and contributes nothing to menus or
 * toolbars. The tab's panel is built from the help source, which is cast to SearchFrame. A
 * callback is then registered so that each completed search refreshes the panel's data.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.guiutilities.tab.SimpleTabHeader;
import com.syrobex.lib.guiutilities.tab.SimpleTabHeaderModel;
import com.syrobex.lib.logging.DebugManager;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class PatientSearchTabContributor
    extends HelpView
{
    public PatientSearchTabContributor(HelpSource source, SearchCallbackRegistry callbacks)
    {
        super(source.getContext());
        helpSource = source;
        callbackRegistry = callbacks;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface minimalmenuinterface)
    {
        return false;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem toolBarItem, JToolBar jtoolbar)
    {
        return false;
    }

    @Override
    public void addTabs(DialogType type, JTabbedPane tabs)
    {
        // Every dialog type other than SEARCH_FRAME gets no tab.
        if(type != DialogType.SEARCH_FRAME)
            return;
        DebugManager.getDefault().printTrace("Adding patient search tab to the search frame.");
        DetailPanelData panel = PatientSearchFactory.createDetailPanel((SearchFrame)helpSource, getContext());
        panel.setName("PatientSearch");
        tabs.addTab("PatientSearch", null, panel, "Does a search on all selected sources.");
        // The custom header component replaces the default tab title. The tab therefore shows
        // "Search" with an icon, while its title and component name stay "PatientSearch".
        tabs.setTabComponentAt(tabs.indexOfComponent(panel), new SimpleTabHeader(new SimpleTabHeaderModel("Search"), IconLoader.getIcon("find.png")).getComponent());
        // A callback is registered on each qualifying addTabs call, so adding the tab twice
        // registers two callbacks.
        callbackRegistry.register(createCallback(panel));
    }

    private static SearchCallback createCallback(final DetailPanelData panel)
    {
        return new SearchCallback() {

            @Override
            public void onSearchComplete()
            {
                panel.refreshData();
            }

        };
    }

    public static final String TAB_NAME = "PatientSearch";
    private final HelpSource helpSource;
    private final SearchCallbackRegistry callbackRegistry;

}
