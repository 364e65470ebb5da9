/*
 * Contributes a "Dicom Dir" tab to search frames, listing studies and series from the local
 * database only. The panel is a DetailPanelData driven by a HelpPanel over that single source, and
 * a search is started as soon as the tab is added. It adds no menu or toolbar items and ignores
 * session changes.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class DicomDirTabProvider extends HelpView
{

	/**
	 * Used both as the help context and, for search frames, as the SearchFrame that owns the
	 * context menu.
	 */
	private final HelpSource viewContext;

	public DicomDirTabProvider(HelpSource viewContext)
	{
		super(viewContext.getContext());
		this.viewContext = viewContext;
	}

	public void addTabs(DialogType type, JTabbedPane tabs)
	{
		// Other dialog types get no tab; for SEARCH_FRAME the view context must be a SearchFrame,
		// or the cast fails.
		if (type == DialogType.SEARCH_FRAME)
		{
			addDicomDirTab(tabs, (SearchFrame)viewContext);
		}
	}

	private void addDicomDirTab(JTabbedPane tabs, SearchFrame frame)
	{
		ProtocolRepository eventBus = viewContext.getContext();
		DataSourceRegistry dsm = DataSourceManager.getInstance().getDsm();
		// The tab searches exactly one source, the data source registry's local database item.
		List sources = Collections.singletonList(dsm.getLocalDatabaseItem());
		HelpPanel searchPanel;
		boolean autoSearch = false;
		
		// With exactly one session the search panel has no vertical spacer and the third table
		// option, auto-search, is turned on. Otherwise a spacer is added and auto-search stays
		// off.
		if (WorkflowService.getInstance().getSessions().size() == 1)
		{
			searchPanel = new HelpPanel(sources);
			autoSearch = true;
		}
		else
		{
			searchPanel = new HelpPanel(sources, HelpPanel.createVerticalSpacer());
		}
		PeriodicSearchConfig tableOptions = new PeriodicSearchConfig(false, false, autoSearch, false, -1, true);
		DetailPanelData dicomDirPanel = new DetailPanelData("Studies", WorklistColumn.getStudyColumns(), "Series",
				WorklistColumn.getSeriesColumns(), eventBus, new ContextMenuHelper(frame), searchPanel, dsm, tableOptions);
		dicomDirPanel.setName("DicomDir");
		DebugManager.getDefault().printTrace("Adding dicom dir tab");
		tabs.addTab("Dicom Dir", null, dicomDirPanel, "Dicom dir");
		
		// The search runs right after the tab is added, whatever the auto-search setting.
		searchPanel.search();
	}

	public boolean addMenuItems(MenuType menuType, MinimalMenuInterface mmi)
	{
		// Returning false adds nothing to menus.
		return false;
	}

	public boolean addToolbarItems(ToolBarItem toolBarItem, JToolBar toolbar)
	{
		return false;
	}

	public void onSessionChange(KeyBindingRegistry bindingManager)
	{
	}
	
}
