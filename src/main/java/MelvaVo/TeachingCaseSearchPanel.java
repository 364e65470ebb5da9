/*
 * Search pane for teaching cases, where a master table lists cases and a detail table lists the
 * series of the selected cases. A search clears both tables and runs on a cancellable background
 * worker against the teaching file services. On success it shows the cases and stores their
 * case-to-series map; on failure it shows an error. Selecting exactly one case enables the menus
 * and reports how many of its series are missing. Double-clicking a case or a series loads the
 * matching case into the current window.
 */
package MelvaVo;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchModelProperty;

import GuiUtilities.Table.MasterDetailPanel;
import GuiUtilities.Util.MinimalJPopupMenuAdaptor;
import GuiUtilities.Worker.WorkerControllerUtilities;

import Viewer.TeachingFile.TeachingFileObjectType;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.SearchResult;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.teachingfile.TeachingFileServices;
import com.syrobex.teachingfile.TeachingFileServices2;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TeachingCaseSearchPanel
    extends TeachingFileSearchPane
{
    private static final String SERIES_HEADER = "Series";
    private static final String CASES_HEADER = "Teaching Cases";
    public static final ModelProperty[] CASE_PROPERTIES =
    {
        TeachingCase.Property.CaseId, TeachingCase.Property.Description, TeachingCase.Property.Keywords, TeachingCase.Property.LastModifiedBy,
        TeachingCase.Property.LastModifiedOn, TeachingCase.Property.CreatedBy, TeachingCase.Property.CreatedOn
    };
    private static final ModelProperty[] SERIES_PROPERTIES =
    {
        Series.Property.SeriesDateTime, Series.Property.Modality, Series.Property.SeriesNumber, Series.Property.NumberOfImages, Series.Property.SeriesDescription
    };
    private static final String SEARCH_HEADER = "Teaching Case Search";

    /**
     * The access levels given here are used by searches when the services support them. The frame
     * constructor passes null and so always runs the plain search.
     */
    public TeachingCaseSearchPanel(CaseModel searchModel, Set accessLevels)
    {
        super("Teaching Case Search", searchModel, accessLevels, "Teaching Cases", CASE_PROPERTIES, "Series", SERIES_PROPERTIES);
    }

    public TeachingCaseSearchPanel(CaseModel searchModel, SearchFrame frame)
    {
        super("Teaching Case Search", searchModel, null, "Teaching Cases", CASE_PROPERTIES, "Series", SERIES_PROPERTIES);
        // Only this constructor installs the case and series popup menus.
        setMasterPopupMenu(createCaseMenu(frame, TeachingMenuTypes.CASE_MENU));
        setDetailPopupMenu(createSeriesMenu(frame));
    }

    @Override
    public SearchModelProperty[] getSearchProperties()
    {
        return searchModel.getCaseSearchProperties();
    }

    @Override
    public SearchModelProperty[] getResultProperties()
    {
        // Result columns come from the model's case date search properties, not from its case
        // search properties.
        return searchModel.getCaseDateSearchProperties();
    }

    @Override
    public String[] getQueryFields()
    {
        // The server's searchable case properties, as the model took them from its capabilities.
        SearchModelProperty[] properties = searchModel.getCaseSearchProperties();
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++)
            names[i] = properties[i].getName();
        return names;
    }

    private void showResults(List teachingCases, Map caseSeriesMap)
    {
        // The series map is set before the master model, so it is already in place when the new
        // case rows appear.
        setSeriesMap(caseSeriesMap);
        getMasterDetailPanel().setMasterTableModel(teachingCases);
    }

    @Override
    public void masterSelectionChange(Collection selection)
    {
        MasterDetailPanel dpanel = getMasterDetailPanel();
        // The detail table receives the series of every selected case, even when several cases are
        // selected.
        List series = collectSeries(selection);
        dpanel.setDetailTableModel(series);
        // The menus and the missing-series message both require exactly one selected case.
        boolean mayAct = selection.size() == 1;
        if(mayAct)
        {
            TeachingCase caseDto = (TeachingCase)selection.iterator().next();
            int numSeriesForCase = caseDto.getSeriesUids().size();
            // Compares the series UIDs the case lists with the series found for it. For example, 5
            // UIDs and 3 found series give 2, reported as "2 series that have been deleted"; a
            // count of 1 uses "has".
            int numMissingSeries = numSeriesForCase - series.size();
            if(numMissingSeries > 0)
                dpanel.setDetailTableMessage("The selected teaching case contains " + numMissingSeries + " series that " + (numMissingSeries != 1 ? "have" : "has") + " been deleted from IntelePACS");
        }
        setMenuEnabled(mayAct);
    }

    @Override
    public void masterDoubleClick(Collection currentSelection)
    {
        // Uses getFirstCase rather than the passed selection.
        TeachingCase selectedCase = getFirstCase();
        loadCase(selectedCase, LoadRequestType.LOAD_IN_CURRENT);
    }

    @Override
    public void detailDoubleClick(Collection currentSelection)
    {
        // Looks up the case that owns the selected series.
        TeachingCase caseDto = findCaseForSeries(currentSelection);
        loadCase(caseDto, LoadRequestType.LOAD_IN_CURRENT);
    }

    @Override
    public Collection getSelectedSeries()
    {
        MasterDetailPanel dpanel = getMasterDetailPanel();
        Collection selection = dpanel.getDetailSelections();
        return selection;
    }

    @Override
    public Collection getCases()
    {
        MasterDetailPanel dpanel = getMasterDetailPanel();
        Collection selection = dpanel.getMasterSelections();
        return selection;
    }

    /**
     * Keeps only the master rows not in the given collection. The rows are copied, the given items
     * are removed by equals, and the remainder becomes the new master model.
     */
    public void setSearchResults(Collection viewableSeries)
    {
        List missingSeries = new ArrayList(getMasterDetailPanel().getMasterRows());
        missingSeries.removeAll(viewableSeries);
        getMasterDetailPanel().setMasterTableModel(missingSeries);
    }

    @Override
    public void onSearchPerformed(final Match match)
    {
        // The tables are cleared before the worker starts, so old results disappear even if the
        // search fails or is cancelled.
        clearTables();
        WorkerControllerUtilities.createCancellableController(new TeachingFileWorker(searchModel.getContext()) {

            @Override
            public Object execute(TeachingFileServices tfServices)
                throws Exception
            {
                // The access-level search needs both non-null access levels and the
                // TeachingFileServices2 interface. Otherwise a plain searchCases runs without
                // access levels.
                if(accessLevels != null && (tfServices instanceof TeachingFileServices2))
                    return ((TeachingFileServices2)tfServices).searchCasesWithAccessLevels(match, getAccessLevelNames());
                else
                    return tfServices.searchCases(match);
            }

            // Cancelling leaves the tables empty, as they were cleared above.
            @Override
            public void handleCancel()
            {
            }

            @Override
            public void handleSuccess(Object serviceResult)
            {
                SearchResult result = (SearchResult)serviceResult;
                // The result is cast to SearchResult. Its cases become the master rows, and its
                // map feeds the detail lookup.
                publishResults(TeachingCaseSearchPanel.this, result.getCases(), result.getCaseSeriesMap());
            }

            @Override
            public void handleException(Exception bad)
            {
                // The error is shown on this panel under a fixed title, with the exception passed
                // along.
                reportError(TeachingCaseSearchPanel.this, toUserMessage(bad, "Error searching teaching cases."), "Error Searching Teaching Files", bad);
            }

        }, SwingUtilities.windowForComponent(this), IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files").start();
    }

    @Override
    public TeachingFileObjectType getObjectType()
    {
        return TeachingFileObjectType.TEACHING_CASE;
    }

    public JPopupMenu createSeriesMenu(SearchFrame frame)
    {
        // Updating the component tree before each show applies any look-and-feel change made since
        // the menu was built.
        JPopupMenu menu = new JPopupMenu("Series menu") {

            @Override
            public void show(Component c, int i, int j)
            {
                SwingUtilities.updateComponentTreeUI(this);
                super.show(c, i, j);
            }

        };
        JMenuItem viewCaseItem = new JMenuItem("View case of selected series", ViewerMenuResources.viewIcon);
        viewCaseItem.setActionCommand("VIEW_CASE_OF_SERIES");
        // Both items send their action commands to this panel as their ActionListener.
        viewCaseItem.addActionListener(this);
        JMenuItem newWindowViewCaseItem = new JMenuItem("View case of selected series in new window", IconLoader.getScaledIcon("new-window.png", 16, 16));
        newWindowViewCaseItem.setActionCommand("VIEW_CASE_OF_SERIES_IN_NEW_WINDOW");
        newWindowViewCaseItem.addActionListener(this);
        menu.add(viewCaseItem);
        menu.add(newWindowViewCaseItem);
        // The menu is also registered with the frame under SERIES_MENU.
        frame.addMenu(TeachingMenuTypes.SERIES_MENU, new MinimalJPopupMenuAdaptor(menu));
        return menu;
    }

    public static void publishResults(TeachingCaseSearchPanel searchPanel, List teachingCases, Map caseSeriesMap)
    {
        searchPanel.showResults(teachingCases, caseSeriesMap);
    }

    public static void reportError(TeachingCaseSearchPanel searchPanel, String errorMessage, String errorTitle, Throwable bad)
    {
        searchPanel.showError(errorMessage, errorTitle, bad);
    }
}
