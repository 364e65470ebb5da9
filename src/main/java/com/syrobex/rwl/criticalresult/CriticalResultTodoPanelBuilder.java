package com.syrobex.rwl.criticalresult;

import GuiUtilities.Util.SpacerIcon;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.rwl.history.HistoryWorklistBehavior;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.table.TodoPanel;
import com.syrobex.rwl.todo.table.TodoPanelSearchResultFilter;
import com.syrobex.rwl.todo.table.TodoPanelUtils;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.ui.GuiCache;

import java.util.List;

public class CriticalResultTodoPanelBuilder {

    /**
     * Used as the tab title, as the searcher's name and as the panel's UI name.
     */
    private static final String PANEL_UI_NAME = "Critical Results";
    private static final String CRITICAL_TABLE_PREFERENCE_KEY = "Critical Outstanding Table";
    /**
     * Created once when the class loads and shared by every panel this builder returns.
     */
    private static final CounterTabHeader TAB_HEADER = new CounterTabHeader(new CounterTabHeaderModel(PANEL_UI_NAME),
            new SpacerIcon(10, GuiCache.loadImage("criticalResultLarge.png")));

    private final SessionInfoProvider mSessionInfoProvider;

    public CriticalResultTodoPanelBuilder(SessionInfoProvider sessionInfoProvider) {
        mSessionInfoProvider = sessionInfoProvider;
    }

    public TodoPanel createTodoPanel(WorklistPanelBuilderParameters params, CriticalResultProvider criticalProvider) {
        TodoPanelUtils.UsableItemCounter usableItemCounter = createUsableItemCounter(criticalProvider);

        // Both capability checks query the worklist data service; their results are passed into
        // the table structure.
        boolean patientAgeQueryAvailable = WorklistOrderUtils.isPatientAgeQueryImplemented(
                params.mWorklistDataService);
        boolean patientInsuranceTypeAvailable = WorklistOrderUtils.isPatientInsuranceTypeSupported(
                params.mWorklistDataService);
        CriticalResultsTableStructure structure = new CriticalResultsTableStructure(params.mSiteConfiguration,
                params.mStateMatchers, params.mPatientClassMapping, params.mPatientLocationMapping,
                criticalProvider, patientAgeQueryAvailable, patientInsuranceTypeAvailable);

        final WorklistItemProvider tableOrderProvider = params.createDefaultWorklistOrderProvider();
        // The same builder instance goes to the filter controller and to the panel.
        final NullFilterMatchExpressionBuilder todoFilterMatchExpressionBuilder = new NullFilterMatchExpressionBuilder();
        // The site interval is in seconds and the searcher takes milliseconds, so 30 becomes
        // 30000. The username taken from the data service's user is also given to the filter
        // controller.
        CriticalResultWorklistOrderSearcher searcher = new CriticalResultWorklistOrderSearcher(
                params.mSiteConfiguration.getCriticalResultsRefreshIntervalInSecs() * 1000,
                tableOrderProvider, PANEL_UI_NAME, mSessionInfoProvider,
                params.mWorklistDataService.getUser().getUsername(), criticalProvider);

        // The empty braces create an anonymous subclass around a fresh converter map. Its
        // editor/renderer map feeds the table, and the object itself goes to the panel.
        AbstractWorklistTableFilters tableFilters = new AbstractWorklistTableFilters(
                new ColumnFilterValueConverterMap()) { };
        TodoTable todoTable = new TodoTable(structure, tableFilters.getFilterHeaderEditorRendererMap(),
                WorklistPreferenceUtils.getRoamingCriticalPanelPreferences(params.mRootPreferences),
                CRITICAL_TABLE_PREFERENCE_KEY, CriticalResultsTableColumn.class,
                new TableColorsStruct("critical.outstanding"));

        TodoFilterController todoFilterController = createTodoFilterController(searcher, tableOrderProvider,
                params, todoFilterMatchExpressionBuilder);

        HistoryWorklistBehavior historyWorklistBehavior = new HistoryWorklistBehavior();
        return new TodoPanel(params.mWorklistDataService, params.mStateTracker, params.mSessionIdTracker,
                TAB_HEADER, usableItemCounter, params.mPreviewArea, todoFilterMatchExpressionBuilder,
                params.mTabSelector, searcher, tableFilters, historyWorklistBehavior, todoFilterController,
                todoTable, TodoPanelSearchResultFilter.NULL_SEARCH_RESULT_FILTER, PANEL_UI_NAME,
                OrderLinker.IDENTITY) {
            @Override
            public void visibilityChangedImpl(boolean visibility) {
                // Only becoming visible triggers a refresh, so the list is current when the tab is
                // opened instead of waiting for the next periodic search; hiding does nothing.
                if (visibility) {
                    getOrderSearcher().refresh();
                }
            }

            @Override
            public ImmutableList getAllColumns() {
                return CriticalResultsTableColumn.getAll();
            }
        };
    }

    /**
     * Ignores the orders, local state tracker and username it is given; the count is whatever the
     * provider reports as pending at call time, regardless of table contents or filters.
     */
    private static final TodoPanelUtils.UsableItemCounter createUsableItemCounter(
            final CriticalResultProvider criticalProvider) {
        return new TodoPanelUtils.UsableItemCounter() {
            @Override
            public int calculateNumberOfReadableOrders(List orders, LocalOrderStateTracker localOrderStateTracker,
                    String username) {
                return criticalProvider.getNumberPending();
            }
        };
    }

    /**
     * Uses a NullPreferenceNodeInterface and a new WorklistFilterManager on every call, so each
     * panel gets its own filter manager.
     */
    private static TodoFilterController createTodoFilterController(PeriodicWorklistItemSearcher orderSearcher,
            WorklistItemProvider tableOrderProvider, WorklistPanelBuilderParameters params,
            GenericFilterMatchExpressionBuilder todoFilterMatchExpressionBuilder) {

        return new TodoFilterController(orderSearcher, new NullPreferenceNodeInterface(), tableOrderProvider,
                new WorklistFilterManager(), todoFilterMatchExpressionBuilder, params.mSiteConfiguration,
                params.mWorklistDataService.getUser().getUsername());
    }

}
