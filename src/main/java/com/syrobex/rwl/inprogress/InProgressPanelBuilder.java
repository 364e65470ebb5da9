/*
 * Builds the worklist panel for orders that are not yet ready to read, wiring its table, column
 * filters, query expression, preset filters, tab counter and image-count listener.
 * buildInProgressPanel computes two capability flags from the data service and hands them to both
 * the table structure and the column filters, so columns and filter editors agree. It creates one
 * searcher and one item provider, and both are also given to the filter controller. Three preset
 * filters are registered with a filter manager and become the visible filters on init only when
 * none exist. The returned panel is an anonymous subclass that installs an image-count listener
 * while it is being constructed and reports the in-progress column set.
 */
package com.syrobex.rwl.inprogress;

import GuiUtilities.Util.SpacerIcon;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.table.DynamicSiteCodeProvider;
import com.syrobex.rwl.todo.table.GenericWorklistBehavior;
import com.syrobex.rwl.todo.table.TodoImageCountRefresher;
import com.syrobex.rwl.todo.table.TodoPanel;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.TodoPanelUtils.UsableItemCounter;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.todo.table.actions.InProgressReadAction;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Puts together the Not Ready tab: table, filters, query builder, preset filters and counter.
 */
public class InProgressPanelBuilder {

    /**
     * Used both as the searcher name and as the tab title, so both change together.
     */
    private static final String PANEL_UI_NAME = "Not Ready";

    /**
     * Construction order matters: the searcher must exist before the filters, which wrap it in a
     * site-code provider, and the filters must exist before the table, which takes their header
     * editor map.
     */
    public static TodoPanelInterface buildInProgressPanel(WorklistPanelBuilderParameters parameters) {
        // One cached provider is shared by the table structure, panel and image-count listener so
        // they all read the same counts.
        CachedLocalImageCountProvider imageCountProvider =
            new CachedLocalImageCountProvider(parameters.mImageCountProvider);
        // Both flags are computed once and passed to the table structure and to InProgressFilters,
        // so patient age and insurance type columns and their filters are governed by the same
        // answer.
        boolean patientAgeQueryImplemented =
            WorklistOrderUtils.isPatientAgeQueryImplemented(parameters.mWorklistDataService);
        boolean patientInsuranceTypeSupported =
            WorklistOrderUtils.isPatientInsuranceTypeSupported(parameters.mWorklistDataService);
        InProgressTableStructure tableStructure = new InProgressTableStructure(
            parameters.mSiteConfiguration,
            imageCountProvider,
            parameters.mStateTracker,
            parameters.mWorklistDataService.getUser().getUsername(),
            parameters.mStateMatchers,
            parameters.mPatientClassMapping,
            parameters.mPatientLocationMapping,
            patientAgeQueryImplemented,
            patientInsuranceTypeSupported);

        // The same provider is given to both the searcher and the filter controller.
        WorklistItemProvider defaultWorklistOrderProvider = parameters.createDefaultWorklistOrderProvider();
        // The searcher is named with PANEL_UI_NAME and is shared by the site-code provider, the
        // filter controller, the panel and the image-count listener.
        PeriodicWorklistItemSearcher orderSearcher =
                parameters.createOrderSearcher(PANEL_UI_NAME,
                        defaultWorklistOrderProvider);
        InProgressFilters tableFilters =
                new InProgressFilters(parameters.mSiteConfiguration.getPriorityKeyMap(),
                        parameters.mSiteConfiguration.getOrganizationCodeMap(),
                        parameters.mSiteConfiguration.getModalityMap(),
                        parameters.mOrganizations,
                        new DynamicSiteCodeProvider(orderSearcher),
                        parameters.mPatientClassMapping,
                        parameters.mPatientLocationMapping,
                        patientAgeQueryImplemented,
                        patientInsuranceTypeSupported);
        // The behavior, the table and the filter preference node each look up the roaming
        // in-progress preferences from mRootPreferences separately, so a change to that lookup
        // affects all three.
        GenericWorklistBehavior behavior =
            new GenericWorklistBehavior(
                parameters.mReservationManager,
                parameters.mStateTracker,
                parameters.mImagePrefetchProvider,
                parameters.mWorklistDataService,
                WorklistPreferenceUtils.getRoamingInProgressPanelPreferences(parameters.mRootPreferences),
                new InProgressReadAction());
        // The table takes its filter header editors from tableFilters and InProgressColumn as its
        // column type, so these must match the columns that getAllColumns reports.
        TodoTable inProgressTable =
            new TodoTable(
                tableStructure,
                tableFilters.getFilterHeaderEditorRendererMap(),
                WorklistPreferenceUtils.getRoamingInProgressPanelPreferences(parameters.mRootPreferences),
                "In Progress Table",
                InProgressColumn.class,
                new TableColorsStruct("inprogress"));
        // The statuses and capability flag are read from the data service, so the query depends on
        // what the server supports.
        List inProgressStatusesForQuery =
            WorklistOrderUtils.extractInProgressStatusesForQuery(parameters.mWorklistDataService);

        // This single expression builder is passed to both the filter controller and the panel, so
        // both use the same statuses and the same hide-reserved-by-others setting.
        InProgressFilterMatchExpressionBuilder filterMatch =
            new InProgressFilterMatchExpressionBuilder(
                inProgressStatusesForQuery,
                WorklistOrderUtils.isComputedOrderStatusQueryImplemented(parameters.mWorklistDataService),
                parameters.mHideOrdersReservedByOthers);

        WorklistFilterManager filterManager = new WorklistFilterManager();

        // This raw list is read both by the loop below and by the controller's init override, so
        // the very same definition objects are registered and made visible.
        List worklistFilters = new ArrayList();
        // Order here is the order shown when the default visible filters are applied below.
        worklistFilters.add(createReservedTableFilter(parameters.mWorklistDataService.getUser().getUsername()));
        worklistFilters.add(createWithImagesFilter());
        worklistFilters.add(createTodayFilter());

        // The cast holds because only the three private helpers add to the list, and each returns
        // a TableFilterDefinition.
        for (Iterator it = worklistFilters.iterator(); it.hasNext();) {
            TableFilterDefinition tableFilter = (TableFilterDefinition)it.next();
            filterManager.addFilter(tableFilter);
        }

        // The saved-filter node is derived from both the in-progress roaming preferences and the
        // PACS identifier, so filters are stored per identifier under that node.
        PreferenceNodeInterface filterPreferencesNodeInterface = WorklistPreferenceUtils
                .filtersPreferenceNode(WorklistPreferenceUtils.getRoamingInProgressPanelPreferences(parameters.mRootPreferences), parameters.mWorklistDataService.getPacsIdentifier());
        TodoFilterController filterController =
            new TodoFilterController(orderSearcher,
                    filterPreferencesNodeInterface,
                    defaultWorklistOrderProvider,
                    filterManager,
                    filterMatch,
                    parameters.mSiteConfiguration,
                    parameters.mWorklistDataService.getUser().getUsername()) {
                // The presets are shown only when no saved filters are loaded after super.init();
                // saved filters already present are left alone.
                @Override
                public void init() {
                    super.init();
                    // Checking before super.init() would test the model before its init step has
                    // run; for example, a user with two saved filters keeps them, while one with
                    // zero gets Reserved for me, With images and Today.
                    if (getTodaysFilterModel().getFilters().isEmpty()) {
                        getTodaysFilterModel().setVisibleFilters(worklistFilters);
                    }
                }
            };
        // The tab count includes only orders not owned by other users; the state tracker is
        // ignored.
        UsableItemCounter counter = new UsableItemCounter() {

            // The parameters are unused apart from the order list and username; for example, five
            // listed orders of which two are owned by another user give a tab count of three.
            @Override
            public int calculateNumberOfReadableOrders(
                List worklistOrders,
                LocalOrderStateTracker stateTracker2,
                String username) {
                return WorklistOrderUtils.calculateNumberOfOrdersNotOwnedByOthers(worklistOrders, username);
            }
        };
        // PANEL_UI_NAME serves as both the tab header title and the panel name, and the cached
        // imageCountProvider is the same instance the table structure reads from.
        return new TodoPanel(
            parameters.mWorklistDataService,
            parameters.mStateTracker,
            parameters.mSessionIdTracker,
            createTabHeaderWithCounter(PANEL_UI_NAME, "notReady.png"),
            counter,
            parameters.mPreviewArea,
            filterMatch,
            parameters.mTabSelector,
            orderSearcher,
            tableFilters,
            behavior,
            filterController,
            inProgressTable,
            PANEL_UI_NAME,
            imageCountProvider) {
            // Kept in a field so the listener stays referenced for as long as the panel exists.
            private Object mImageCountListenerReference;
            {
                mImageCountListenerReference =
                    TodoImageCountRefresher.installListener(
                        imageCountProvider,
                        InProgressColumn.IMAGE_COUNT,
                        orderSearcher,
                        inProgressTable);
            }

            @Override
            public ImmutableList getAllColumns() {
                // Returns the full InProgressColumn set, the same column type the table was built
                // with.
                return InProgressColumn.getAll();
            }
        };
    }

    /**
     * Matches orders in RESERVED state whose lock owner equals the given username; both conditions
     * go in one definition.
     */
    private static TableFilterDefinition createReservedTableFilter(String currentUserId) {
        // The STATE condition holds only the RESERVED value, while the LOCK_OWNER condition holds
        // the username passed in, which is the data service user's username.
        ColumnFilterDefinition stateFilterDefinition =
            new ColumnFilterDefinition(InProgressColumn.STATE, Collections.singletonList(WorklistOrderState.RESERVED));
        ColumnFilterDefinition reservationOwnerIdFilterDefinition =
            new ColumnFilterDefinition(InProgressColumn.LOCK_OWNER, Collections.singletonList(currentUserId));
        // A HashSet keeps no insertion order, so the two conditions carry no order within the
        // definition.
        HashSet<ColumnFilterDefinition> columnFilterDefinitions = new HashSet<ColumnFilterDefinition>();
        columnFilterDefinitions.add(stateFilterDefinition);
        columnFilterDefinitions.add(reservationOwnerIdFilterDefinition);
        return new TableFilterDefinition("Reserved for me", columnFilterDefinitions, true);
    }

    private static TableFilterDefinition createTodayFilter() {
        // SearchDateItem.TODAY is stored instead of a concrete date, so the definition itself
        // holds no date value.
        ColumnFilterDefinition studyDateFilterDefinition =
            new ColumnFilterDefinition(InProgressColumn.STUDY_DATE, Collections.singletonList(SearchDateItem.TODAY));
        HashSet<ColumnFilterDefinition> columnFilterDefinitions = new HashSet<ColumnFilterDefinition>();
        columnFilterDefinitions.add(studyDateFilterDefinition);
        return new TableFilterDefinition("Today", columnFilterDefinitions, true);
    }

    /**
     * Boolean.TRUE is the image-count filter value meaning the order has images.
     */
    private static TableFilterDefinition createWithImagesFilter() {
        ColumnFilterDefinition imageCountFilterDefinition =
            new ColumnFilterDefinition(InProgressColumn.IMAGE_COUNT, Collections.singletonList(Boolean.TRUE));
        // A one-element set, built the same way as the Today filter, with the same true flag as
        // the other two presets.
        HashSet<ColumnFilterDefinition> columnFilterDefinitions = new HashSet<ColumnFilterDefinition>();
        columnFilterDefinitions.add(imageCountFilterDefinition);
        return new TableFilterDefinition("With images", columnFilterDefinitions, true);
    }

    private static CounterTabHeader createTabHeaderWithCounter(String uiName, String iconFileName) {
        // The model is titled with uiName, which for this panel is the same string as the searcher
        // and panel name.
        CounterTabHeaderModel counterTabHeaderModel = new CounterTabHeaderModel(uiName);
        // The icon is padded by 10 pixels.
        SpacerIcon tabHeaderIcon = new SpacerIcon(10, DesktopUtilitiesGuiCache.loadImage(iconFileName));
        return new CounterTabHeader(counterTabHeaderModel, tabHeaderIcon);
    }
}
