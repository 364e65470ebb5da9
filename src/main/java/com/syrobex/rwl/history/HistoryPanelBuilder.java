package com.syrobex.rwl.history;

import GuiUtilities.Util.SpacerIcon;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.feature.TodoPanelExtender;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.table.DynamicSiteCodeProvider;
import com.syrobex.rwl.todo.table.TodoImageCountRefresher;
import com.syrobex.rwl.todo.table.TodoPanel;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.TodoPanelUtils.UsableItemCounter;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.todo.table.TodoTableInterface;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;

import java.util.HashSet;
import java.util.List;

public class HistoryPanelBuilder {

  /**
   * Name of the preset Last Dictated filter; it is added to the initial filters whatever the
   * service supports.
   */
  private static final String TODAY_FILTER_NAME = "Today";
  /**
   * Shared label for the order provider, the searcher, the tab header and the panel name that
   * HistoryReadAction logs when opening an order.
   */
  private static final String PANEL_UI_NAME = "Dictated";

  public static TodoPanelInterface buildDictatedPanel(
      WorklistPanelBuilderParameters worklistPanelBuilderParameters,
      TodoPanelExtender extender,
      OrderLinker orderLinker) {
    String username = worklistPanelBuilderParameters.mWorklistDataService.getUser().getUsername();
    // Built once and given both to the provider and to the long overload, so the provider's query,
    // the filter controller and the panel all use the same user name and hour limit.
    HistoryFilterMatchExpressionBuilder filterMatchExpressionBuilder =
        new HistoryFilterMatchExpressionBuilder(username,
                WorklistOrderUtils.getDictatedQueryMaxTimeInHours(
                    worklistPanelBuilderParameters.mWorklistDataService));
    return buildDictatedPanel(worklistPanelBuilderParameters,
        new CachedWorklistOrderProvider(
            worklistPanelBuilderParameters.mWorklistDataService,
            worklistPanelBuilderParameters.getPeriodicSearchIntervalInMillis(),
            filterMatchExpressionBuilder,
            PANEL_UI_NAME),
        filterMatchExpressionBuilder, extender, orderLinker);
  }

  /**
   * Expects the provider and the expression builder to have been built for the same data service
   * as worklistPanelBuilderParameters.
   */
  public static TodoPanelInterface buildDictatedPanel(
      WorklistPanelBuilderParameters worklistPanelBuilderParameters,
      CachedWorklistOrderProvider cachedWorklistOrderProvider,
      HistoryFilterMatchExpressionBuilder filterMatchExpressionBuilder,
      TodoPanelExtender extender,
      OrderLinker orderLinker) {
    String username = worklistPanelBuilderParameters.mWorklistDataService.getUser().getUsername();
    // One cached wrapper is shared by the image count column, the count listener and the panel.
    CachedLocalImageCountProvider cachedImageCountProvider =
        new CachedLocalImageCountProvider(worklistPanelBuilderParameters.mImageCountProvider);

    // Both support flags are passed to the table structure and to the filters, so the column set
    // and the filter editors agree.
    boolean patientAgeSupported = WorklistOrderUtils.isPatientAgeQueryImplemented(
        worklistPanelBuilderParameters.mWorklistDataService);

    boolean isPatientInsuranceTypeSupported =
        WorklistOrderUtils.isPatientInsuranceTypeSupported(
            worklistPanelBuilderParameters.mWorklistDataService);

    HistoryTableStructure tableStructure = new HistoryTableStructure(
        worklistPanelBuilderParameters.mSiteConfiguration,
        cachedImageCountProvider,
        username,
        worklistPanelBuilderParameters.mStateMatchers,
        worklistPanelBuilderParameters.mPatientClassMapping,
        worklistPanelBuilderParameters.mPatientLocationMapping,
        patientAgeSupported,
        isPatientInsuranceTypeSupported);

    extender.extendTableStructure(tableStructure);

    // Polls the shared cached provider at the configured interval under the panel's name.
    PeriodicWorklistItemSearcher orderSearcher =
        worklistPanelBuilderParameters.createOrderSearcher(
              PANEL_UI_NAME,
              cachedWorklistOrderProvider,
              worklistPanelBuilderParameters.getPeriodicSearchIntervalInMillis());

    // Site code choices come through a provider built on orderSearcher, which is why the searcher
    // is created first.
    HistoryFilters filters = new HistoryFilters(
        worklistPanelBuilderParameters.mSiteConfiguration.getPriorityKeyMap(),
        worklistPanelBuilderParameters.mSiteConfiguration.getOrganizationCodeMap(),
        worklistPanelBuilderParameters.mSiteConfiguration.getModalityMap(),
        worklistPanelBuilderParameters.mOrganizations,
        new DynamicSiteCodeProvider(orderSearcher),
        WorklistOrderUtils.getDictatedQueryMaxTimeInHours(
            worklistPanelBuilderParameters.mWorklistDataService),
        worklistPanelBuilderParameters.mPatientClassMapping,
        worklistPanelBuilderParameters.mPatientLocationMapping,
            patientAgeSupported,
            isPatientInsuranceTypeSupported);

    // Column preferences use the roaming history panel node; the filter preferences below use a
    // child of that same node.
    TodoTable table =
        new TodoTable(
            tableStructure,
            filters.getFilterHeaderEditorRendererMap(),
            WorklistPreferenceUtils.getRoamingHistoryPanelPreferences(
                worklistPanelBuilderParameters.mRootPreferences),
            "History Table",
            HistoryColumn.class,
            new TableColorsStruct("history"));

    // The callback given to the extender only repaints the table; it does not re-run the query.
    extender.extendOrderSearcher(orderSearcher, new TodoTableInterface() {

      @Override
      public void refreshTable() {
        table.repaint();
      }
    });

    WorklistFilterManager worklistFilterManager = new WorklistFilterManager();
    List<TableFilterDefinition> initialFilters = Lists.newArrayList();
    // Today is always the first initial filter.
    initialFilters.add(createTodayFilter());

    // The drafts filter is offered only when the data service supports workflow services 5.
    if (WorklistDataServiceUtils.isWorkflowServices5Supported(
        worklistPanelBuilderParameters.mWorklistDataService)) {
      initialFilters.add(createDraftStateFilter());
    }

    // Each initial filter is registered with the manager before the controller is created from it.
    for (TableFilterDefinition filterDefinition : initialFilters) {
      worklistFilterManager.addFilter(filterDefinition);
    }

    // Filter preferences are kept per PACS identifier under the history panel node.
    PreferenceNodeInterface filterPrefNode = WorklistPreferenceUtils.filtersPreferenceNode(
        WorklistPreferenceUtils.getRoamingHistoryPanelPreferences(
            worklistPanelBuilderParameters.mRootPreferences),
        worklistPanelBuilderParameters.mWorklistDataService.getPacsIdentifier());

    TodoFilterController controller = new TodoFilterController(orderSearcher, filterPrefNode,
        cachedWorklistOrderProvider, worklistFilterManager, filterMatchExpressionBuilder,
            worklistPanelBuilderParameters.mWorklistDataService.getSiteConfiguration(),
            username) {

      @Override
      public void init() {
        super.init();
        // super.init runs first so this check sees the model as the base class left it; existing
        // filters are kept and the defaults are used only when the model is empty.
        if (!getTodaysFilterModel().getFilters().isEmpty()) {
          return;
        }
        getTodaysFilterModel().setVisibleFilters(initialFilters);
      }
    };

    // Counts every order as readable and ignores the local state tracker and tab name, so 12
    // orders give a count of 12.
    UsableItemCounter usableItemCounter = new UsableItemCounter() {

      @Override
      public int calculateNumberOfReadableOrders(
          List orders, LocalOrderStateTracker localStateTracker, String tabName) {
        return orders.size();
      }
    };

    return new TodoPanel(worklistPanelBuilderParameters.mWorklistDataService,
        worklistPanelBuilderParameters.mStateTracker,
        worklistPanelBuilderParameters.mSessionIdTracker,
        createTabHeaderWithCounter(PANEL_UI_NAME, "dictated.png"), usableItemCounter,
        worklistPanelBuilderParameters.mPreviewArea,
        filterMatchExpressionBuilder, worklistPanelBuilderParameters.mTabSelector, orderSearcher,
        cachedWorklistOrderProvider, filters, new HistoryWorklistBehavior(),
        controller, table, PANEL_UI_NAME, cachedImageCountProvider, orderLinker) {

      // Kept in a field so refreshResults and the getter can reach the provider passed to the
      // outer method.
      private final CachedWorklistOrderProvider mCachedWorklistOrderProvider
        = cachedWorklistOrderProvider;

      /**
       * Keeps a reference to the installed image count listener for the life of this panel.
       */
      private Object mImageCountListenerReference;

      {
        orderSearcher.setEnabled(mLastVisibleState);
        // Connects the cached image counts, the searcher and the table's IMAGE_COUNT column; the
        // returned reference is held in the field for the panel's lifetime.
        mImageCountListenerReference = TodoImageCountRefresher.installListener(
            cachedImageCountProvider, HistoryColumn.IMAGE_COUNT, orderSearcher, table);
      }

      @Override
      public ImmutableList getAllColumns() {
        return HistoryColumn.getAll();
      }

      @Override
      public void visibilityChangedImpl(boolean visible) {
        DebugManager.getDefault().printTrace("History Panel is now " + (visible ? "visible"
            : "hidden"));
        // Polling follows visibility: a hidden tab stops querying and a shown tab resumes.
        getOrderSearcher().setEnabled(visible);
      }

      /**
       * Marks the cached order provider as dirty before refreshing the results.
       */
      @Override
      public void refreshResults() {
        // Must come before the base refresh, otherwise the refresh could be served from stale
        // cached orders.
        mCachedWorklistOrderProvider.markAsDirty();
        super.refreshResults();
      }

      public CachedWorklistOrderProvider getCachedWorklistOrderProvider() {
        return mCachedWorklistOrderProvider;
      }
    };
  }

  /**
   * Matches orders in the LONG_TERM_PARKED state and shows them under the label "My drafts".
   */
  private static TableFilterDefinition createDraftStateFilter() {
    ColumnFilterDefinition stateFilterDefinition = new ColumnFilterDefinition(
        HistoryColumn.STATE,
        WorklistOrderState.LONG_TERM_PARKED);
    return createTableFilterDefinition("My drafts", stateFilterDefinition);
  }

  /**
   * Matches orders whose Last Dictated date falls on today.
   */
  private static TableFilterDefinition createTodayFilter() {
    ColumnFilterDefinition todayFilterDefinition = new ColumnFilterDefinition(
        HistoryColumn.LAST_DICTATED,
        SearchDateItem.TODAY);
    return createTableFilterDefinition(TODAY_FILTER_NAME, todayFilterDefinition);
  }

  /**
   * Wraps a single column condition in a named table filter.
   */
  private static TableFilterDefinition createTableFilterDefinition(String name,
      ColumnFilterDefinition columnFilterDefinition) {
    HashSet<ColumnFilterDefinition> columnFilterDefinitions = Sets.newHashSet();
    columnFilterDefinitions.add(columnFilterDefinition);

    return new TableFilterDefinition(name, columnFilterDefinitions, true);
  }

  private static CounterTabHeader createTabHeaderWithCounter(String tabName, String iconName) {
    // The tab icon is the loaded image wrapped with a spacer of 10.
    return new CounterTabHeader(new CounterTabHeaderModel(tabName),
        new SpacerIcon(10, DesktopUtilitiesGuiCache.loadImage(iconName)));
  }
}
