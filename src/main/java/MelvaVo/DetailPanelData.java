package MelvaVo;

import DataModels.SearchFramework.Match;
import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.QueryPanel;
import GuiUtilities.Util.SearchPane;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.dicomsearch.DicomSearchDataModel;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * The patient search pane: the studies that a search finds on the data sources above, the series of the selected
 * studies below.
 */
public class DetailPanelData extends SearchPane implements QueryPanel.PerformSearchListener
{
	private final ProtocolRepository repository;
	private final ContextMenuHelper menuHelper;
	private final DataSourceRegistry dataSources;
	private final PeriodicSearchConfig config;
	private final List masterColumns;
	private final List detailColumns;
	private final SeriesAccumulator seriesLoader = new SeriesAccumulator();
	private Timer refreshTimer;
	private Match lastMatch;
	private TaskController search;
	private int searchCount;

	public DetailPanelData(String masterTitle, List masterColumns, String detailTitle,
		List detailColumns, ProtocolRepository repository, ContextMenuHelper menuHelper,
		QueryPanel searchPanel, DataSourceRegistry dataSources, PeriodicSearchConfig config)
	{
		super(masterTitle, describe(masterColumns), detailTitle, describe(detailColumns));
		this.repository = repository;
		this.menuHelper = menuHelper;
		this.dataSources = dataSources;
		this.config = config;
		// Filtered as describe filters them, so row transformers line up with the table's columns.
		this.masterColumns = SearchUtilities.filterEnabledItems(masterColumns);
		this.detailColumns = SearchUtilities.filterEnabledItems(detailColumns);
		setQueryPanel(searchPanel);
		searchPanel.setPerformSearchListener(this);
		// The search frame's context menus: the studies' (their series loaded first) and the series'
		getMasterDetailPanel().setMasterPopupMenu(contextMenu(ContextMenuType.DEFAULT_TYPE));
		getMasterDetailPanel().setDetailPopupMenu(contextMenu(ContextMenuType.ALTERNATE_TYPE));
		// the study table fills its area, so an empty result still opens its menu (break-glass access)
		getMasterDetailPanel().getMasterTable().setFillsViewportHeight(true);
	}

	private JPopupMenu contextMenu(ContextMenuType type)
	{
		JPopupMenu menu = new JPopupMenu();
		menuHelper.buildMenu(type, new MinimalJPopupMenuAdaptor(menu));
		return menu;
	}

	/**
	 * Searches every data source for the match; the studies found replace the master rows, a row a
	 * study however many sources found it.
	 */
	public void performSearch(Match match)
	{
		lastMatch = match;
		// Each search takes a new number; callbacks of an older search see a larger count and drop
		// their results.
		final int searchNumber = ++searchCount;
		// Cleared before searching, so no rows from the previous search remain while this one
		// runs.
		clearResults();
		showStatus("Searching...");
		// Kept so isSearching can ask whether it is done.
		search = MatchFactory.searchStudies(match, dataSources.getAllItems(), SearchScope.SEARCH_ALL, new CallAdapter()
		{
			@Override
			public void handleSuccess(Object result)
			{
				if (searchNumber != searchCount)
				{
					return;
				}
				// Grouped by StudyInstanceUID: a study found on two sources gives one row.
				List studies = toRows((List) result, DicomAttribute.StudyInstanceUID, masterColumns);
				getMasterDetailPanel().setMasterTableModel(studies);
				showStatus(studies.size() + " studies found");
			}

			@Override
			public void handleException(Exception e)
			{
				if (searchNumber != searchCount)
				{
					return;
				}
				showError("The search failed: " + e.getMessage(), "Search", e);
			}
		}, true);
	}

	/** Runs the last search again. */
	public void refreshData()
	{
		if (lastMatch != null)
		{
			performSearch(lastMatch);
		}
	}

	/** Whether the last search still runs. */
	public boolean isSearching()
	{
		return search != null && !search.isDone();
	}

	public void clearResults()
	{
		clearTables();
		seriesLoader.clear();
	}

	/** The query's patient ID goes into the search form. */
	public void updateQuery(String queryText)
	{
		((PatientSearchPanel) mQueryPanel).setPatientId(queryText);
	}

	public void showStatus(String statusText)
	{
		getMasterDetailPanel().setDetailTableMessage(statusText);
	}

	/** The patient ID typed into the search form (null while its row-based panel shows). */
	public String getTitle()
	{
		return ((PatientSearchPanel) mQueryPanel).getPatientId();
	}

	/** The patient name typed into the search form (null while its row-based panel shows). */
	public String getSubtitle()
	{
		return ((PatientSearchPanel) mQueryPanel).getPatientName();
	}

	/** The series shown in the detail table. */
	public void setModels(List models)
	{
		getMasterDetailPanel().setDetailTableModel(models);
	}

	public SearchResultGroups getStudyResults()
	{
		return new SearchResultGroups(new ArrayList(getMasterDetailPanel().getMasterSelections()));
	}

	public SearchResultGroups getSeriesResults()
	{
		return new SearchResultGroups(new ArrayList(getMasterDetailPanel().getDetailSelections()));
	}

	/**
	 * Finds the series of each selected study on its data source; StudySeriesCallListener gathers them.
	 */
	public void masterSelectionChange(Collection selections)
	{
		// Cleared first, so the series of studies no longer selected do not linger in the detail
		// table.
		seriesLoader.clear();
		getMasterDetailPanel().setDetailTableModel(new ArrayList());
		AsynchronousCallableExecutor.doAllFunctions(seriesSearches(selections), new StudySeriesCallListener(this), Invoker.EVENT_THREAD_INVOKER, -1);
	}

	/** A search of each study's series on its data source, keyed by the study. */
	private static List seriesSearches(Collection selections)
	{
		List bundles = new ArrayList();
		for (Iterator i = new SearchResultGroups(new ArrayList(selections)).getFirstModels().iterator(); i.hasNext();)
		{
			final DataModel study = (DataModel) i.next();
			bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable()
			{
				public TaskController call(CallListener partListener)
				{
					// Each study must carry its SeriesLocator under DATA_SOURCE; the study is also
					// the bundle's key.
					return ((SeriesLocator) study.getProperty(SeriesLocator.DATA_SOURCE)).getModel().startLoad(study, partListener);
				}
			}, study));
		}
		return bundles;
	}

	/** Opens the series of the double-clicked studies, once their data sources have found them. */
	public void masterDoubleClick(Collection selections)
	{
		final List series = new ArrayList();
		AsynchronousCallableExecutor.doAllFunctions(seriesSearches(selections), new CompositeCallAdapter()
		{
			public void handlePartialSuccess(Object result, Object callKey)
			{
				series.addAll((List) result);
			}

			public void handleFinally()
			{
				// Runs from handleFinally, so it opens whatever series the successful parts added,
				// not only after full success.
				open(series);
			}
		}, Invoker.EVENT_THREAD_INVOKER, -1);
	}

	public void detailDoubleClick(Collection selections)
	{
		open(new SearchResultGroups(new ArrayList(selections)).getAllModels());
	}

	/** Loads the series models into the session's frame, as a load request of the session does. */
	private void open(List seriesModels)
	{
		MatchFactory.createListener(repository).onLoadRequest(seriesModels, LoadRequestType.LOAD_IN_CURRENT);
	}

	/** The table columns of the WorklistColumns that have a value getter. */
	private static ColumnDescription[] describe(List columns)
	{
		return SearchUtilities.toColumnDescriptions(SearchUtilities.filterEnabledItems(columns));
	}

	/**
	 * The rows of the models: a row a UID, over the models of the data sources that found it, whose
	 * cells the columns' value getters read.
	 */
	private static List toRows(List models, ModelProperty uid, List columns)
	{
		// LinkedHashMap keeps the order in which each UID was first seen, which becomes the row
		// order.
		final Map modelsByUid = new LinkedHashMap();
		for (Iterator i = models.iterator(); i.hasNext();)
		{
			DataModel model = (DataModel) i.next();
			// The UID property value is the key; the String cast below needs these values to be
			// Strings.
			List found = (List) modelsByUid.get(model.getProperty(uid));
			if (found == null)
			{
				found = new ArrayList();
				modelsByUid.put(model.getProperty(uid), found);
			}
			found.add(model);
		}
		NameLookup lookup = new NameLookup()
		{
			public List lookupByName(String name)
			{
				List found = (List) modelsByUid.get(name);
				// An unknown name gives a new empty list rather than null.
				return found == null ? new ArrayList() : found;
			}
		};
		List transformers = new ArrayList();
		for (Iterator i = columns.iterator(); i.hasNext();)
		{
			final WorklistColumn column = (WorklistColumn) i.next();
			transformers.add(new PropertyTransformer()
			{
				public ModelProperty getModelProperty()
				{
					return column.getColumnKey();
				}

				public Object transform(DataModel model)
				{
					return column.getValue(model);
				}
			});
		}
		List rows = new ArrayList();
		for (Iterator i = modelsByUid.keySet().iterator(); i.hasNext();)
		{
			// Three models with UIDs A, A and B give two rows; row A reads both of its models.
			rows.add(new DicomSearchDataModel(lookup, (String) i.next(), transformers));
		}
		return rows;
	}

	public static SeriesAccumulator getSeriesLoader(DetailPanelData panel)
	{
		return panel.seriesLoader;
	}

	public static Timer getRefreshTimer(DetailPanelData panel)
	{
		return panel.refreshTimer;
	}

	public static void setRefreshTimer(DetailPanelData panel, Timer timer)
	{
		panel.refreshTimer = timer;
	}

	public static List loadSeries(DetailPanelData panel, SeriesAccumulator loader)
	{
		return loader.getSeries();
	}

	public static void setSeries(DetailPanelData panel, List series)
	{
		// Detail rows are grouped by SeriesInstanceUID, one row per series.
		panel.getMasterDetailPanel().setDetailTableModel(toRows(series, DicomAttribute.SeriesInstanceUID, panel.detailColumns));
	}

	/**
	 * The series found so far, by study, in the order the studies answered.
	 */
	public static class SeriesAccumulator
	{
		private final Map seriesByStudy = new LinkedHashMap();

		public synchronized void appendSeries(DataModel study, List series)
		{
			// Copied so later changes to the caller's list are not seen; a repeated study replaces
			// its series but keeps its first position.
			seriesByStudy.put(study, new ArrayList(series));
		}

		public synchronized List getSeries()
		{
			// A new list on each call, so callers may change it freely.
			List all = new ArrayList();
			for (Iterator i = seriesByStudy.values().iterator(); i.hasNext();)
			{
				all.addAll((List) i.next());
			}
			return all;
		}

		public synchronized void clear()
		{
			seriesByStudy.clear();
		}
	}
}
