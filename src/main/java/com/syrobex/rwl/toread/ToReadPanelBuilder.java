package com.syrobex.rwl.toread;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.SpacerIcon;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.engine.WorklistItemSearchResult;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.table.DynamicSiteCodeProvider;
import com.syrobex.rwl.todo.table.GenericWorklistBehavior;
import com.syrobex.rwl.todo.table.TodoImageCountRefresher;
import com.syrobex.rwl.todo.table.TodoPanel;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.TodoPanelSearchResultFilter;
import com.syrobex.rwl.todo.table.TodoPanelUtils;
import com.syrobex.rwl.todo.table.TodoPanelUtils.UsableItemCounter;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.todo.table.actions.ToReadReadAction;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ToReadPanelBuilder {

  private static final String TAB_ICON = "images-available.png";
  /**
   * One name serves as the tab header text, the searcher name and the panel name.
   */
  private static final String PANEL_UI_NAME = "Ready";

  /**
   * Raw list of local states handed to the panel; it deliberately holds a null entry next to three
   * LocalState constants.
   */
  private static final List REFRESH_STATES;

  static {
    // Runs once on class load, before the state list is built from LocalState constants.
    LocalState.checkExpectedStates(13);
    REFRESH_STATES = CollectionUtilities.finalList(new LocalState[] { null,
        LocalState.DONE, LocalState.TRANSFERRING, LocalState.LONG_TERM_PARKED });
  }

  @SuppressWarnings("PMD.CyclomaticComplexity")
  public static TodoPanelInterface buildToReadPanel(WorklistPanelBuilderParameters builderParameters, OrderLinker orderLinker) {
    PreferenceNodeInterface workTabPreferences = WorklistPreferenceUtils
        .getRoamingTodoPanelPreferences(builderParameters.mRootPreferences);

    CounterTabHeaderWithIndicator tabHeader = createTabHeaderWithCounter(PANEL_UI_NAME, TAB_ICON, "statIndicatorRed.png");

    String currentUsername = builderParameters.mWorklistDataService.getUser().getUsername();
    // The wrapped provider instance is shared by the table structure and the image count listener
    // installed on the panel.
    CachedLocalImageCountProvider imageCountProvider = new CachedLocalImageCountProvider(builderParameters.mImageCountProvider);
    // Both capability flags are computed once and passed to the table structure and the filters,
    // so columns and filter editors are built from the same answers.
    boolean isPatientAgeQuerySupported = WorklistOrderUtils.isPatientAgeQueryImplemented(builderParameters.mWorklistDataService);
    boolean isPatientInsuranceTypeQuerySupported = WorklistOrderUtils.isPatientInsuranceTypeSupported(builderParameters.mWorklistDataService);
    ToReadTableStructure tableStructure = new ToReadTableStructure(builderParameters.mSiteConfiguration, imageCountProvider,
        builderParameters.mStateTracker, currentUsername, builderParameters.mStateMatchers,
        builderParameters.mPatientClassMapping, builderParameters.mPatientLocationMapping,
        isPatientAgeQuerySupported, isPatientInsuranceTypeQuerySupported);
    WorklistItemProvider worklistOrderProvider = builderParameters.createDefaultWorklistOrderProvider();
    PeriodicWorklistItemSearcher searcher = builderParameters.createOrderSearcher(PANEL_UI_NAME, worklistOrderProvider);

    ToReadFilters filters = new ToReadFilters(builderParameters.mSiteConfiguration.getPriorityKeyMap(),
        builderParameters.mSiteConfiguration.getOrganizationCodeMap(),
        builderParameters.mSiteConfiguration.getModalityMap(), builderParameters.mOrganizations,
        new DynamicSiteCodeProvider(searcher), builderParameters.mPatientClassMapping, builderParameters.mPatientLocationMapping,
        isPatientAgeQuerySupported, isPatientInsuranceTypeQuerySupported);

    boolean isComputedOrderStatusQueryImplemented = WorklistOrderUtils.isComputedOrderStatusQueryImplemented(builderParameters.mWorklistDataService);
    // On only if the preference is set and orders reserved by others are not hidden; for example,
    // preference true with hiding enabled gives false.
    boolean showLockedOrdersEnabled = WorklistPreferenceUtils.getShowLockedOrdersEnabled(workTabPreferences) && !builderParameters.mHideOrdersReservedByOthers;
    ToReadFilterMatchExpressionBuilder filterMatchExpressionBuilder = new ToReadFilterMatchExpressionBuilder(
        isComputedOrderStatusQueryImplemented, showLockedOrdersEnabled);
    GenericWorklistBehavior tableBehavior = new GenericWorklistBehavior(builderParameters.mReservationManager,
        builderParameters.mStateTracker, builderParameters.mImagePrefetchProvider, builderParameters.mWorklistDataService,
        workTabPreferences, new ToReadReadAction(currentUsername, builderParameters.mStateTracker));
    // The table's column header editors and renderers come from the filters built above.
    ToReadTable table = new ToReadTable(tableStructure, filters.getFilterHeaderEditorRendererMap(), workTabPreferences);

    WorklistFilterManager filterManager = new WorklistFilterManager();
    // Both preset filters are created unconditionally because they are reused below when seeding
    // the visible filter list.
    TableFilterDefinition reservedFilter = createReservedFilterForUser(currentUsername);
    filterManager.addFilter(reservedFilter);
    TableFilterDefinition myDraftsFilter = createMyDraftsFilterForUser(currentUsername);
    // "My drafts" is registered only when the data service supports WorkflowServices5; the same
    // check is repeated below so the visible list never names an unregistered filter.
    if (WorklistDataServiceUtils.isWorkflowServices5Supported(builderParameters.mWorklistDataService)) {
      filterManager.addFilter(myDraftsFilter);
    }
    // Filter preferences are kept per PACS identifier under the tab's roaming preferences.
    PreferenceNodeInterface filtersPreferences = WorklistPreferenceUtils.filtersPreferenceNode(workTabPreferences, builderParameters.mWorklistDataService.getPacsIdentifier());
    TodoFilterController filterController = new TodoFilterController(searcher, filtersPreferences, worklistOrderProvider,
        filterManager, filterMatchExpressionBuilder, builderParameters.mSiteConfiguration, currentUsername);
    UsableItemCounter usableItemCounter = new UsableItemCounter() {
      @Override
      public int calculateNumberOfReadableOrders(List worklistOrders, LocalOrderStateTracker stateTracker, String currentUser) {
        return TodoPanelUtils.calculateNumberOfReadableOrders(worklistOrders, stateTracker, currentUser);
      }
    };
    // No action is created when others' reservations are hidden; in that case the builder's
    // show-locked flag is left as its constructor set it from showLockedOrdersEnabled, which is
    // then false.
    Action showLockedOrdersAction = (builderParameters.mHideOrdersReservedByOthers
        ? null
        : createShowLockedOrdersAction(filterMatchExpressionBuilder, filterController, workTabPreferences, showLockedOrdersEnabled));
    TodoPanel toReadPanel = new TodoPanel(builderParameters.mWorklistDataService, builderParameters.mStateTracker,
        builderParameters.mSessionIdTracker, tabHeader, usableItemCounter, builderParameters.mPreviewArea,
        filterMatchExpressionBuilder, builderParameters.mTabSelector, searcher, filters, tableBehavior, filterController,
        table, createOrderFilter(), PANEL_UI_NAME, orderLinker, showLockedOrdersAction, REFRESH_STATES) {

      @Override
      public ImmutableList getAllColumns() {
        return ToReadColumn.getAll();
      }

      // Initialized during panel construction, once imageCountProvider, searcher and table exist;
      // holding the returned object in a field ties it to the panel's lifetime.
      private Object mImageCountListenerReference = TodoImageCountRefresher.installListener(imageCountProvider,
          ToReadColumn.IMAGE_COUNT, searcher, table);
    };

    // Seeds defaults only when no filters are stored; a stored filter setup is left untouched.
    if (filterController.getTodaysFilterModel().getFilters().isEmpty()) {
      List filterList = new ArrayList();
      filterList.add(reservedFilter);
      if (WorklistDataServiceUtils.isWorkflowServices5Supported(builderParameters.mWorklistDataService)) {
        filterList.add(myDraftsFilter);
      }
      filterController.getTodaysFilterModel().setVisibleFilters(filterList);
      // Refresh so the newly visible filters take effect right away.
      filterController.refresh();
    }

    return toReadPanel;
  }

  private static Action createShowLockedOrdersAction(final ToReadFilterMatchExpressionBuilder filterMatchExpressionBuilder,
      final TodoFilterController filterController, final PreferenceNodeInterface preferenceRoot,
      final boolean initialValue) {
    // The instance initializer syncs both the action's selected state and the builder's flag to
    // the initial value before any click.
    return new AbstractAction("Show Locked Orders") {
      {
        putValue(Action.SELECTED_KEY, initialValue);
        filterMatchExpressionBuilder.setShowOrdersLockedByOthers(initialValue);
      }
      @Override
      public void actionPerformed(ActionEvent e) {
        // Reads the selected state held on the action, then applies it to the builder, persists it
        // and refreshes so the query reruns with it.
        Boolean isShowingLockedOrders = (Boolean) getValue(Action.SELECTED_KEY);
        filterMatchExpressionBuilder.setShowOrdersLockedByOthers(isShowingLockedOrders);
        WorklistPreferenceUtils.setShowLockedOrdersEnabled(preferenceRoot, isShowingLockedOrders);
        filterController.refresh();
      }
    };
  }

  /**
   * Accession number queries return every matched order; any other query drops orders that the
   * state tracker marks as already dictated.
   */
  private static TodoPanelSearchResultFilter createOrderFilter() {
    return new TodoPanelSearchResultFilter() {
      @Override
      public List filterOrders(WorklistItemSearchResult result, LocalOrderStateTracker stateTracker) {
        // Assumes the match result wraps a WorklistQueryResult; any other type fails the cast.
        List worklistOrders = ((WorklistQueryResult) result.getMatchResult().getResult()).getOrders();

        return (WorklistSearchUtilities.isAccessionNumberQuery(result.getQueryMatchExpression())
            ? worklistOrders
            : WorklistOrderUtils.filterAlreadyDictatedOrders(worklistOrders, stateTracker));
      }
    };
  }

  /**
   * Builds a named filter from two column conditions: STATE equal to the given state and
   * LOCK_OWNER equal to the current user.
   */
  private static TableFilterDefinition createStateFilterForUser(String name, String currentUsername, WorklistOrderState state) {
    ColumnFilterDefinition stateFilter = new ColumnFilterDefinition(ToReadColumn.STATE, Collections.singletonList(state));
    ColumnFilterDefinition currentUserFilter = new ColumnFilterDefinition(ToReadColumn.LOCK_OWNER, Collections.singletonList(currentUsername));
    HashSet filterDefs = new HashSet();
    filterDefs.add(stateFilter);
    filterDefs.add(currentUserFilter);
    return new TableFilterDefinition(name, filterDefs, true);
  }

  private static TableFilterDefinition createReservedFilterForUser(String currentUsername) {
    return createStateFilterForUser("Reserved for me", currentUsername, WorklistOrderState.RESERVED);
  }

  private static TableFilterDefinition createMyDraftsFilterForUser(String currentUsername) {
    return createStateFilterForUser("My drafts", currentUsername, WorklistOrderState.LONG_TERM_PARKED);
  }

  /**
   * The tab icon is wrapped in a SpacerIcon, and a separate indicator icon is loaded for the
   * header.
   */
  private static CounterTabHeaderWithIndicator createTabHeaderWithCounter(String headerText, String iconName, String statIconName) {
    return new CounterTabHeaderWithIndicator(new CounterTabHeaderModelWithIndicator(headerText),
                                             new SpacerIcon(10, DesktopUtilitiesGuiCache.loadImage(iconName)),
                                             DesktopUtilitiesGuiCache.loadImage(statIconName));
  }

}
