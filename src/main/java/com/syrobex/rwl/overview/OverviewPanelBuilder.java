package com.syrobex.rwl.overview;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.engine.WorklistItemProvider;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.table.TableColorsStruct;
import com.syrobex.lib.guiutilities.tab.CounterTabHeader;
import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.todo.filtering.TodoFilterController;
import com.syrobex.rwl.todo.table.DynamicSiteCodeProvider;
import com.syrobex.rwl.todo.table.TodoImageCountRefresher;
import com.syrobex.rwl.todo.table.TodoPanel;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.TodoPanelUtils;
import com.syrobex.rwl.todo.table.TodoTable;
import com.syrobex.rwl.todo.table.WorklistPanelBuilderParameters;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.workflow.factories.CachedLocalImageCountProvider;

import java.util.List;

public class OverviewPanelBuilder {
	public static final String PANEL_UI_NAME = "Overview";

	/**
	 * Both limits go into the search window, but only the lower limit is passed on, where it
	 * shapes the study-date filter choices.
	 */
	public static TodoPanelInterface buildOverviewPanel(WorklistPanelBuilderParameters panelBuilderParameters, long overviewQueryLowerLimitInHours, long overviewQueryHigherLimitInHours) {
		OverviewFilterMatchExpressionBuilder matchExpressionBuilder = new OverviewFilterMatchExpressionBuilder(overviewQueryLowerLimitInHours, overviewQueryHigherLimitInHours);

		return buildOverviewPanel(panelBuilderParameters, matchExpressionBuilder, overviewQueryLowerLimitInHours);
	}

	private static TodoPanelInterface buildOverviewPanel(
			WorklistPanelBuilderParameters panelBuilderParameters,
			OverviewFilterMatchExpressionBuilder filterMatchExpressionBuilder,
			long overviewQueryLowerLimitInHours) {
		final String username = panelBuilderParameters.mWorklistDataService.getUser().getUsername();

		CachedLocalImageCountProvider cachedImageCountProvider = new CachedLocalImageCountProvider(panelBuilderParameters.mImageCountProvider);
		// Checked once and handed to both the table structure and the filters, so the two agree on
		// patient age support.
		boolean isPatientAgeQueryImplemented = WorklistOrderUtils.isPatientAgeQueryImplemented(panelBuilderParameters.mWorklistDataService);
		final OverviewTableStructure tableStructure = new OverviewTableStructure(
				panelBuilderParameters.mSiteConfiguration,
				cachedImageCountProvider,
				panelBuilderParameters.mStateMatchers,
				panelBuilderParameters.mPatientClassMapping,
				panelBuilderParameters.mPatientLocationMapping,
				isPatientAgeQueryImplemented);

		WorklistItemProvider worklistItemProvider = panelBuilderParameters.createDefaultWorklistOrderProvider();
		// Created before the filters because the dynamic site-code provider is built on this
		// searcher.
		final PeriodicWorklistItemSearcher orderSearcher = panelBuilderParameters.createOrderSearcher(
				PANEL_UI_NAME, worklistItemProvider, panelBuilderParameters.getPeriodicSearchIntervalInMillis());

		OverviewFilters filters = new OverviewFilters(
				panelBuilderParameters.mSiteConfiguration.getPriorityKeyMap(),
				panelBuilderParameters.mSiteConfiguration.getOrganizationCodeMap(),
				panelBuilderParameters.mSiteConfiguration.getModalityMap(),
				panelBuilderParameters.mOrganizations,
				new DynamicSiteCodeProvider(orderSearcher),
				panelBuilderParameters.mPatientLocationMapping,
				isPatientAgeQueryImplemented,
				overviewQueryLowerLimitInHours);

		TodoTable table = new TodoTable(tableStructure,
				filters.getFilterHeaderEditorRendererMap(),
				WorklistPreferenceUtils.getRoamingOverviewPanelPreferences(panelBuilderParameters.mRootPreferences),
				"Overview Table",
				OverviewColumn.class,
				new TableColorsStruct("toread"));

		WorklistFilterManager filterManager = new WorklistFilterManager();

		// Filter settings are kept under a node derived from the overview panel's roaming
		// preferences and the data service's PACS identifier.
		PreferenceNodeInterface filtersKeyNode =
				WorklistPreferenceUtils.filtersPreferenceNode(
						WorklistPreferenceUtils.getRoamingOverviewPanelPreferences(
								panelBuilderParameters.mRootPreferences),
						panelBuilderParameters.mWorklistDataService.getPacsIdentifier());

		TodoFilterController filterController =
				new TodoFilterController(
						orderSearcher,
						filtersKeyNode,
						worklistItemProvider,
						filterManager,
						filterMatchExpressionBuilder,
						panelBuilderParameters.mWorklistDataService.getSiteConfiguration(),
						username);

		// Every order in the overview counts, regardless of its local state.
		TodoPanelUtils.UsableItemCounter usableItemCounter = new TodoPanelUtils.UsableItemCounter() {
			// Returns the size of the filtered list, so an empty list gives zero; the normal
			// impression value is ignored as well.
			@Override
			public int calculateNumberOfReadableOrders(List filteredResults, LocalOrderStateTracker stateTracker, String normalImpressionValue) {
				return filteredResults.size();
			}
		};

		OverviewWorklistBehavior overviewWorklistBehavior = new OverviewWorklistBehavior();

		return new TodoPanel(
				panelBuilderParameters.mWorklistDataService,
				panelBuilderParameters.mStateTracker,
				panelBuilderParameters.mSessionIdTracker,
				createTabHeaderWithCounter(PANEL_UI_NAME),
				usableItemCounter,
				panelBuilderParameters.mPreviewArea,
				filterMatchExpressionBuilder,
				panelBuilderParameters.mTabSelector,
				orderSearcher,
				filters,
				overviewWorklistBehavior,
				filterController,
				table,
				PANEL_UI_NAME,
				cachedImageCountProvider) {
			// Holds the reference returned when the image count listener is installed, for as long
			// as this panel exists.
			private Object mImageCountListenerReference;
			{
				orderSearcher.setEnabled(mLastVisibleState);
				// Connects the shared cached image counts to the IMAGE_COUNT column, the searcher
				// and the table.
				mImageCountListenerReference = TodoImageCountRefresher.installListener(
					cachedImageCountProvider, OverviewColumn.IMAGE_COUNT, orderSearcher, table);
			}

			@Override
			public ImmutableList<GenericTableColumn> getAllColumns() {
				return OverviewColumn.getAll();
			}

			// Keeps periodic searching in step with visibility: hiding the tab disables the
			// searcher, and showing it enables the searcher again.
			@Override
			public void visibilityChangedImpl(boolean visible) {
				DebugManager.getDefault().printTrace("Overview Panel is now " + (visible? "visible": "hidden"));
				getOrderSearcher().setEnabled(visible);
			}
		};
	}

	private static CounterTabHeader createTabHeaderWithCounter(String title) {
		CounterTabHeaderModel model = new CounterTabHeaderModel(title);
		return new CounterTabHeader(model, null);
	}
}
