/*
 * Assembles the "To Transcribe" panel from the shared builder parameters and returns it through
 * ToTranscribePanelInterface. It creates the table structure, filters, behavior, model and table,
 * a periodic searcher, and a filter controller whose remote-only engine wraps that same searcher,
 * plus an F5 refresh action. It then passes them all to the ToTranscribePanel constructor, which
 * wires them together and starts searching. The current user's name, read from the data service,
 * is handed to the table structure, filter controller, match-converter lookup and panel.
 */
package com.syrobex.twl.totranscribe;

import com.syrobex.lib.desktoputilities.engine.PeriodicWorklistItemSearcher;
import com.syrobex.lib.desktoputilities.filtering.DefaultItemCountSearcher;
import com.syrobex.lib.desktoputilities.filtering.DesktopFilterController;
import com.syrobex.lib.desktoputilities.filtering.RemoteOnlyFilterEngine;
import com.syrobex.lib.desktoputilities.filtering.WorklistFilterManager;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.twl.filtering.TWDataServiceMatchConverterLookup;
import com.syrobex.twl.preferences.TranscriptionistWorklistPreferenceUtils;
import com.syrobex.twl.table.ToTranscribeColumn;
import com.syrobex.twl.table.ToTranscribePanelBehavior;
import com.syrobex.twl.table.ToTranscribeTable;
import com.syrobex.twl.table.ToTranscribeTableStructure;
import com.syrobex.twl.table.TranscriptionistWorklistModel;
import com.syrobex.twl.table.TranscriptionistWorklistPanelBuilderParameters;
import com.syrobex.twl.table.actions.TranscribeAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ToTranscribePanelBuilder
{
	private static final String PANEL_UI_NAME = "To Transcribe";

	public static ToTranscribePanelInterface buildToTranscribePanel(final TranscriptionistWorklistPanelBuilderParameters parameters)
	{
		// These roaming preferences back the table and the filter controller; the behavior fetches
		// the same node again from the root preferences.
		final PreferenceNodeInterface panelPreferences = TranscriptionistWorklistPreferenceUtils.getRoamingToTranscribePanelPreferences(parameters.mRootPreferences);
		final String currentUser = parameters.mTranscriptionistDataService.getUser().getUsername();

		final ToTranscribeTableStructure tableStructure = new ToTranscribeTableStructure(parameters.mSiteConfiguration, parameters.mTracker,
			parameters.mStateProducer, currentUser);

		final ToTranscribeFilters filters = new ToTranscribeFilters(parameters.mSiteConfiguration.getPriorityKeyMap(), parameters.mSiteConfiguration.getOrganizationCodeMap(),
			parameters.mSiteConfiguration.getModalityMap(), parameters.mOrganizations);

		final ToTranscribePanelBehavior tableBehavior = new ToTranscribePanelBehavior(parameters.mReservationManager, parameters.mTracker,
			parameters.mTranscriptionistDataService, TranscriptionistWorklistPreferenceUtils.getRoamingToTranscribePanelPreferences(parameters.mRootPreferences),
			new TranscribeAction());

		final TranscriptionistWorklistModel model = new TranscriptionistWorklistModel();
		final ToTranscribeTable table = new ToTranscribeTable(model, tableStructure, filters.getFilterHeaderEditorRendererMap(), panelPreferences,
			"ToTranscribe Table", ToTranscribeColumn.class, parameters.mTracker);
		final PeriodicWorklistItemSearcher worklistSearcher = new PeriodicWorklistItemSearcher(parameters.getPeriodicSearchIntervalInMillis(),
			parameters.createWorklistItemProvider(), PANEL_UI_NAME);

		final ToTranscribeFilterMatchExpressionBuilder expressionBuilder = new ToTranscribeFilterMatchExpressionBuilder();

		final DefaultItemCountSearcher itemCountSearcher = new DefaultItemCountSearcher(parameters.createWorklistItemProvider());
		// The filter engine wraps worklistSearcher, so filtering goes through the same searcher
		// that fills the table; item counts use a separate searcher built over its own call to
		// createWorklistItemProvider.
		final DesktopFilterController filterController = new DesktopFilterController(panelPreferences, new WorklistFilterManager(), new RemoteOnlyFilterEngine(worklistSearcher),
			expressionBuilder, createMatchConverterLookup(currentUser), itemCountSearcher, parameters.mSiteConfiguration.getStatCasePriorityKey(), currentUser);

		// Handed to the panel, which passes it to its StatusPanel; it refreshes the shared
		// searcher and carries F5 as its accelerator, with tooltip text such as "Refresh Worklist
		// (F5)".
		final AbstractAction refreshAction = new AbstractAction("Refresh Worklist")
		{
			private static final int REFRESH_KEY = KeyEvent.VK_F5;
			public static final String ID = "refreshWorklist";
			private final PeriodicWorklistItemSearcher mItemSearcher;

			{
				mItemSearcher = worklistSearcher;
				putValue(SHORT_DESCRIPTION, "Refresh Worklist (" + KeyEvent.getKeyText(REFRESH_KEY) + ")");
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(REFRESH_KEY, 0));
				putValue(ACTION_COMMAND_KEY, ID);
				putValue(SMALL_ICON, DesktopUtilitiesGuiCache.loadImage("refresh.png"));
			}

			@Override
			public void actionPerformed(final ActionEvent e)
			{
				mItemSearcher.refresh();
			}
		};
		return new ToTranscribePanel(parameters.mSessionIdTracker, table, worklistSearcher, filters, tableBehavior, filterController,
			expressionBuilder, refreshAction, parameters.mTracker, currentUser);
	}

	private static TWDataServiceMatchConverterLookup createMatchConverterLookup(final String currentUser)
	{
		return new TWDataServiceMatchConverterLookup(currentUser);
	}
}
