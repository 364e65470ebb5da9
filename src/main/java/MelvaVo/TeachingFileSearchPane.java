/*
 * Provides a search pane for teaching files whose query fields, result columns and case lists come
 * from subclasses, and turns popup-menu choices into case loads. The constructor builds the column
 * descriptions and the query panel, whose search listener calls onSearchPerformed. Menu commands
 * go through two static tables to a load type and pick either the first listed case or the case
 * holding the first selected series. loadCase resolves that case's series through the map given to
 * setSeriesMap, checks training-mode requirements, and hands off to TeachingCaseLoader.
 */
package MelvaVo;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Table.ColumnDescription;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Util.QueryPanel;
import GuiUtilities.Util.SearchPane;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Base search pane for teaching files.  Subclasses provide the search and result properties
 * and the cases and series shown in the data table.
 */
public abstract class TeachingFileSearchPane extends SearchPane implements ActionListener
{
	public static final String ERROR_TITLE = "Error Searching Teaching Files";
	
	public static final String CASE_MENU_TITLE = "Case menu";
	public static final String SERIES_MENU_TITLE = "Series menu";
	public static final String VIEW_SELECTED_CASE_LABEL = "View selected case";
	public static final String VIEW_SELECTED_CASE_NEW_WINDOW_LABEL = "View selected case in new window";
	public static final String VIEW_CASE_OF_SELECTED_SERIES_LABEL = "View case of selected series";
	public static final String VIEW_CASE_OF_SELECTED_SERIES_NEW_WINDOW_LABEL = "View case of selected series in new window";
	
	public CaseModel searchModel;
	private String panelTitle;
	private JMenuItem viewCaseMenuItem;
	private JMenuItem viewCaseNewWindowMenuItem;
	/**
	 * Starts as the shared immutable empty map, so until setSeriesMap is called every lookup in
	 * collectSeries misses.
	 */
	private Map seriesByUid = Collections.EMPTY_MAP;
	public Set accessLevels;
	
	public TeachingFileSearchPane(String panelTitle, CaseModel model, Set accessLevels,
			String selectTitle, ModelProperty[] searchProps,
			String resultsTitle, ModelProperty[] resultsProps)
	{
		super(selectTitle, toColumnDescriptions(searchProps), resultsTitle, toColumnDescriptions(resultsProps));
		// Fields are set before createQueryPanel runs because it reads panelTitle and searchModel.
		// The abstract getters it calls run before any subclass field initializers, so overrides
		// must not depend on subclass fields.
		this.accessLevels = accessLevels;
		this.panelTitle = panelTitle;
		this.searchModel = model;
		setQueryPanel(createQueryPanel());
	}
    
	private static ColumnDescription[] toColumnDescriptions(ModelProperty[] props)
	{
		ColumnDescription[] descriptions = new ColumnDescription[props.length];
		for (int i = 0; i < props.length; i++)
		{
			// Every column gets the same fixed value of 50; an empty property array gives an empty
			// description array.
			descriptions[i] = new ColumnDescription(props[i], 50);
		}
		return descriptions;
	}
    
	public abstract Collection getSelectedSeries();
	public abstract Collection getCases();
	public abstract SearchModelProperty[] getSearchProperties();
	public abstract SearchModelProperty[] getResultProperties();
	
	public Map getFilterValues()
	{
		return searchModel.getTypeOperatorMap();
	}
	
	public abstract String[] getQueryFields();
	public abstract TeachingFileObjectType getObjectType();
	
	/**
	 * @return a {@link TeachingFileQueryPanel}
	 */
	public QueryPanel createQueryPanel()
	{
		QueryPanel panel = new TeachingFileQueryPanel(this, panelTitle,
				getSearchProperties(), getResultProperties(), getFilterValues(), getQueryFields(), searchModel.isProtocol2Supported());
		// The listener forwards each search unchanged to the subclass's onSearchPerformed.
		panel.setPerformSearchListener(new QueryPanel.PerformSearchListener()
		{
			public void performSearch(Match match)
			{
				onSearchPerformed(match);
			}
		});
		return panel;
	}

	public void setSeriesMap(Map seriesByUid) { this.seriesByUid = seriesByUid; }
	public Map getSeriesMap() { return seriesByUid; }
	
	/**
	 * Called when the Search button is pushed by the user.  Handles any additional
	 * set-up and the make the search call to the provider.
	 * 
	 * @param match containing all search criteria from the QueryPanel
	 */
	public abstract void onSearchPerformed(Match match);
	
	public JPopupMenu createCaseMenu(final HelpSource frame, MenuType category)
	{
		JPopupMenu menu = new JPopupMenu(CASE_MENU_TITLE)
		{
			public void show(Component invoker, int x, int y)
			{
				// Refreshing the component tree on each show picks up any look-and-feel change
				// made after the menu was built.
				SwingUtilities.updateComponentTreeUI(this);
				super.show(invoker, x, y);
			}
		};
		
		// The items are kept in fields so that setMenuEnabled can toggle them later; both send
		// their command back to this pane's actionPerformed.
		viewCaseMenuItem = new JMenuItem(VIEW_SELECTED_CASE_LABEL, ViewerMenuResources.viewIcon);
		viewCaseMenuItem.setActionCommand(CaseActionCommands.VIEW_CASE_ACTION);
		viewCaseMenuItem.addActionListener(this);
		viewCaseNewWindowMenuItem = new JMenuItem(VIEW_SELECTED_CASE_NEW_WINDOW_LABEL,
				IconLoader.getScaledIcon("new-window.png", 16, 16));
		viewCaseNewWindowMenuItem.setActionCommand(CaseActionCommands.VIEW_CASE_NEW_WINDOW_ACTION);
		viewCaseNewWindowMenuItem.addActionListener(this);
		
		menu.add(viewCaseMenuItem);
		menu.add(viewCaseNewWindowMenuItem);
								
		frame.addMenu (category, new MinimalJPopupMenuAdaptor(menu));

		return menu;
	}
	
	public void setMenuEnabled(boolean isEnabled)
	{
		// Both items stay null until createCaseMenu has run, so calls made before then do nothing.
		if (viewCaseMenuItem != null)
		{
			viewCaseMenuItem.setEnabled(isEnabled);
		}
		if (viewCaseNewWindowMenuItem != null)
		{
			viewCaseNewWindowMenuItem.setEnabled(isEnabled);
		}
	}
	
	public List collectSeries(Collection cases)
	{
		List series = new ArrayList();
		// Order follows the cases and then each case's UID list. UIDs absent from the series map
		// are logged and skipped, and a UID listed twice adds the same series twice.
		for (Iterator i = cases.iterator(); i.hasNext(); )
		{
			TeachingCase tc = (TeachingCase) i.next();
			List uids = tc.getSeriesUids();
			for (Iterator j = uids.iterator(); j.hasNext(); )
			{
				String uid = (String)j.next();
				Series seriesObj = (Series)getSeriesMap().get(uid);
				if (seriesObj == null)
				{
					Log.error("No data for requested series UID " + uid);
				}
				else series.add(seriesObj);
			}
		}
		return series;
	}
	
	private static final Map CASE_ACTIONS;
	private static final Map SERIES_ACTIONS;
	
	static
	{
		// Each table maps a menu command to a load type: the plain command loads in the current
		// window, and the new-window command loads in a new one.
		Map m = new HashMap();
		m.put(CaseActionCommands.VIEW_CASE_ACTION, LoadRequestType.LOAD_IN_CURRENT);
		m.put(CaseActionCommands.VIEW_CASE_NEW_WINDOW_ACTION, LoadRequestType.LOAD_IN_NEW);
		CASE_ACTIONS = Collections.unmodifiableMap(m);

		m = new HashMap();
		m.put(SeriesCaseActionCommands.VIEW_CASE_OF_SERIES_ACTION, LoadRequestType.LOAD_IN_CURRENT);
		m.put(SeriesCaseActionCommands.VIEW_CASE_OF_SERIES_NEW_WINDOW_ACTION, LoadRequestType.LOAD_IN_NEW);
		SERIES_ACTIONS = Collections.unmodifiableMap(m);
	}
	
	public void actionPerformed(ActionEvent actionEvent)
	{
		// The source must be a JMenuItem, as the items built in createCaseMenu are; any other
		// source fails the cast.
		JMenuItem source = (JMenuItem)actionEvent.getSource();
		String action = source.getActionCommand();
		// Case commands load the first case from getCases, and series commands load the case
		// holding the first selected series. Any other command is only logged.
		if (CASE_ACTIONS.get(action) != null)
		{
			loadCase(getFirstCase(), (LoadRequestType) CASE_ACTIONS.get(action));
		}
		else if (SERIES_ACTIONS.get(action) != null)
		{
			loadCase(findCaseForSeries(getSelectedSeries()), (LoadRequestType) SERIES_ACTIONS.get(action));
		}
		else
		{
			Log.error("Received unknown action: " + action + " in SearchPane.actionPerformed()");
		}
	}
	
	private boolean warnIfNoSeries(Collection series)
	{
		// Shows an information dialog and returns true when the list is empty, which tells
		// loadCase to stop.
		if (series.size() == 0)
		{
			MultiMonitorOptionDialog.showMessageDialog(SwingUtilities.windowForComponent(this),
					"All series associated with this case have been deleted. There is nothing to view!", 
					"Deleted Series", JOptionPane.INFORMATION_MESSAGE );
			return true;
		}
		return false;
	}
	
	public TeachingCase getFirstCase()
	{
		// With no cases, the iterator's next throws NoSuchElementException.
		return (TeachingCase)getCases().iterator().next();
	}
	
	private List getSeriesOfCase(TeachingCase tc)
	{
		return collectSeries(Collections.singleton(tc));
	}
	
	/**
	 * Find the TeachingCase that corresponds to the first series selection in the data table.
	 * The data table may have allowed a selection of one or more series that belong to different
	 * cases, so this method always just looks at the first item in the given collection.
	 * 
	 * @param series
	 * @return the TeachingCase related to the first item in the input
	 */
	public TeachingCase findCaseForSeries(Collection series)
	{
		Series ser = (Series)series.iterator().next();
		
		// The first case in getCases order whose UID list holds the series UID is returned. An
		// empty input collection throws NoSuchElementException from next.
		for (Iterator i = getCases().iterator(); i.hasNext(); )
		{
			TeachingCase tc = (TeachingCase)i.next();
		
			if (tc.getSeriesUids().contains(ser.getSeriesInstanceUid()))
			{
				return tc;
			}
		}
		throw new IllegalStateException("Unable to find the teaching case that corresponds to the first selected series in " + series);
	}
	
	public List getAccessibleSeries()
	{
		// Both this getter and setAccessibleSeries pass this pane's object type as the key into
		// searchModel.
		return this.searchModel.loadSearchCriteria(getObjectType()); 	
	}
	
	public void setAccessibleSeries(List ids)
	{
		this.searchModel.saveSearchCriteria(getObjectType(), ids);
	}
	
	public Set getAccessLevelNames()
	{
		// Returns null when no access levels were given, otherwise a new set of their names.
		return accessLevels == null ? null : new HashSet(AccessLevel.getNames(accessLevels));
	}
	
	public void loadCase(TeachingCase tc, LoadRequestType loadType)
	{
		Log.trace("====[ Loading Order From Teaching Case ]====");

		// Series are resolved first so that an empty result stops the load before any
		// training-mode checks. The training flag is then read by casting the query panel to
		// TeachingFileQueryPanel, the type that createQueryPanel builds.
		List allSeries = getSeriesOfCase(tc);
		if (warnIfNoSeries(allSeries))
		{
			return;
		}
		
		// In training mode, the case needs a patient ID, a study date and study UIDs
		boolean inTrainingMode = ((TeachingFileQueryPanel)mQueryPanel).isTrainingMode();
		if (inTrainingMode)
		{
			boolean errors = false;
			String errorStart = "Unable to load teaching case " + tc.getCaseId() + " in training mode: ";
			// The checks are chained: a missing patient ID skips the date and series checks, and a
			// missing date skips the series check. The series loop logs every series with a blank
			// study UID. Blank means null or whitespace only, as tested by trimToNull.
			if (StringUtils.trimToNull(tc.getPatientId()) == null)
			{
				errors = true;
				Log.error(errorStart + "case does not have a patient ID.");
			}
			else if (tc.getStudyDate() == null)
			{
				errors = true;
				Log.error(errorStart + "case does not have a study date.");
			}
			else
			{
				for (Iterator i = allSeries.iterator(); i.hasNext(); )
				{
					Series s = (Series) i.next();
					if (StringUtils.trimToNull(s.getStudyInstanceUid()) == null)
					{
						errors = true;
						Log.error(errorStart + "one of the case series [" + s.getSeriesInstanceUid() + " does not have a " +
								"study UID.");
					}
				}
			}
			if (errors)
			{
				// Any failed check shows a single generic error dialog and skips loading; the
				// specific reasons go only to the log.
				MultiMonitorOptionDialog.showMessageDialog( this, 
						"Unable to load this teaching case in training mode.\nThis may be due to an incompatible server.\n\nPlease contact Northgate Imaging support for assistance.",
						"Unable to load case in training mode", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Load the case
		TeachingCaseLoader.load(
				this.searchModel, 
				SwingUtilities.windowForComponent(this),
				tc, 
				allSeries,
				inTrainingMode,
				loadType);
	}
}
