/*
 * Coordinates table filtering for a worklist view: the FilterManager's selection, a
 * TodaysFilterModel, preference persistence and background item counts. The constructor seeds the
 * manager with an empty table filter and builds listeners without registering them. init must be
 * called once to load preferences and then register those listeners. After that, a selection
 * change saves preferences and reruns the FilterEngine with the new selection. Changes to the
 * TodaysFilterModel save preferences, and additions or visibility and order changes also request
 * fresh counts, whose results or failure are written back into the filter models.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Match;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.engine.WorklistItemCountListener;
import com.syrobex.lib.desktoputilities.filtering.protocol.TodoTableFilterProtocol1;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DesktopFilterController implements FilterController
{
	private final FilterEngine mFilterEngine;
	private final FilterManager mFilterManager;
	private final TodaysFilterModel mTodaysFilterModel;
	private final TableFilterPreferencesSupport mPreferencesSupport;
	private final MatchConverterLookup mMatchConverterLookup;
	private final GenericFilterMatchExpressionBuilder mFilterMatchExpressionBuilder;
	private final TodoTableFilterProtocol1 mProtocol;
	private ItemCountSearcher mItemCountSearcher;
	/**
	 * The matches sent in the most recent count search, kept so that item-count results can be
	 * paired with the matches that produced them.
	 */
	private TodaysFilterModel.SerializableMatches mSerializableMatchesToFilter;
	private FilterManagerListener mFilterManagerListener;
	private TodaysFilterModel.TodaysFilterModelListener mTodaysFilterModelListener;
	private boolean mPreferencesLoaded;

	public DesktopFilterController(PreferenceNodeInterface pParentPreferences, FilterManager pFilterManager,
			FilterEngine pFilterEngine, GenericFilterMatchExpressionBuilder pFilterMatchExpressionBuilder,
			MatchConverterLookup pMatchConverterLookup, ItemCountSearcher pItemCountSearcher,
			WorklistPropertyKey pTodaysFilterModelVisibilityKey, String pTodaysFilterModelOrderKey)
	{
		mFilterMatchExpressionBuilder = pFilterMatchExpressionBuilder;
		mProtocol = TodoTableFilterProtocol1.getInstance();
		mPreferencesLoaded = false;

		mFilterManager = pFilterManager;
		mFilterManager.addFilter(createEmptyTableFilter());

		mFilterEngine = pFilterEngine;

		mTodaysFilterModel = new TodaysFilterModel(mFilterManager, pFilterMatchExpressionBuilder, pMatchConverterLookup,
				pTodaysFilterModelVisibilityKey, pTodaysFilterModelOrderKey);

		mMatchConverterLookup = pMatchConverterLookup;
		mPreferencesSupport = new TableFilterPreferencesSupport(mFilterManager, mTodaysFilterModel, pParentPreferences,
				mMatchConverterLookup, pFilterMatchExpressionBuilder);

		mItemCountSearcher = pItemCountSearcher;
		// Attached in the constructor, unlike the filter-manager and model listeners, so count
		// searches work even before init.
		mItemCountSearcher.setWorklistItemCountListener(createItemCountSearcherListener());

		mFilterManagerListener = createFilterManagerListener();

		mTodaysFilterModelListener = createTodaysFilterModelListener();
	}

	/** Can only be called once. */
	public void init()
	{
		// The guard stops a second load, which would also call enableListeners again.
		if (mPreferencesLoaded)
		{
			throw new IllegalStateException("Preferences can only be loaded once.");
		}

		mPreferencesLoaded = true;

		// Preferences are loaded before the listeners are registered, so any events raised while
		// loading do not trigger saves or refreshes.
		mPreferencesSupport.loadPreferences(mProtocol);

		enableListeners();

		applyFilter(CombinedTableFilterDefinition.create(mFilterManager.getSelectedFilters()));
	}

	public FilterManager getFilterManager()
	{
		return mFilterManager;
	}

	public TodaysFilterModel getTodaysFilterModel()
	{
		return mTodaysFilterModel;
	}

	public void clearSelectedFilters()
	{
		applyFilter(CombinedTableFilterDefinition.create(createEmptyTableFilter()));
	}

	public void addFilterManagerListener(FilterManagerListener pListener)
	{
		getFilterManager().addFilterManagerListener(pListener);
	}

	@Override
	public void applyFilter(CombinedTableFilterDefinition pCombinedTableFilterDefinition)
	{
		Set tableFilters = pCombinedTableFilterDefinition.getTableFilters();
		// The comparison is by set contents, so an unchanged selection skips selectFilters and the
		// save and refresh that filtersSelected triggers.
		if (mFilterManager.getSelectedFilters().equals(tableFilters))
		{
			return; // if already the same, do not refresh
		}

		mFilterManager.selectFilters(tableFilters);
	}

	public void refresh()
	{
		// The builder captures a snapshot of the current selection. The match itself is built only
		// when the engine calls buildMatch, which must happen on the event dispatch thread.
		mFilterEngine.doFilter(createMatchExpressionBuilder(getSelectedFilters(), mMatchConverterLookup, mFilterMatchExpressionBuilder));
	}

	public void refreshOrderCountStatus()
	{
		// Stored before the search starts because handleItemCountResults reads this field to map
		// the returned counts back onto filter models.
		mSerializableMatchesToFilter = mTodaysFilterModel.buildSerializableMatches();
		mItemCountSearcher.performSearch(new ArrayList<>(mSerializableMatchesToFilter.getAllSerializableMatches()));
	}

	private static MatchExpressionBuilder createMatchExpressionBuilder(final CombinedTableFilterDefinition pCombinedTableFilterDefinition,
			final MatchConverterLookup pMatchConverterLookup, final GenericFilterMatchExpressionBuilder pFilterMatchExpressionBuilder)
	{
		return new MatchExpressionBuilder()
		{
			@Override
			public Match buildMatch()
			{
				EventQueueUtilities.ensureEventDispatcherThread();
				return pFilterMatchExpressionBuilder.buildWireMatch(pCombinedTableFilterDefinition, pMatchConverterLookup);
			}
		};
	}

	/** Creates the empty table filter. */
	private static TableFilterDefinition createEmptyTableFilter()
	{
		// A nameless table filter with no column filters. clearSelectedFilters applies a fresh one
		// in place of the current selection.
		return new TableFilterDefinition("", Collections.EMPTY_SET, true);
	}

	private CombinedTableFilterDefinition getSelectedFilters()
	{
		return CombinedTableFilterDefinition.create(getFilterManager().getSelectedFilters());
	}

	private void savePreferences()
	{
		mPreferencesSupport.savePreferences(mProtocol);
	}

	private FilterManagerListener createFilterManagerListener()
	{
		return new FilterManagerListener()
		{
			@Override
			public void filterAdded(TableFilterDefinition pTableFilterDefinition)
			{
				savePreferences();
			}

			@Override
			public void filterRemoved(TableFilterDefinition pTableFilterDefinition)
			{
				savePreferences();
			}

			@Override
			public void filterRenamed(TableFilterDefinition pOldTableFilterDefinition, TableFilterDefinition pNewTableFilterDefinition)
			{
				savePreferences();
			}

			// Selection is the only manager event that also reruns the filter engine, and
			// preferences are saved before the refresh.
			@Override
			public void filtersSelected(Set pTableFilterDefinitions)
			{
				savePreferences();
				refresh();
			}
		};
	}

	private TodaysFilterModel.TodaysFilterModelListener createTodaysFilterModelListener()
	{
		return new TodaysFilterModel.TodaysFilterModelListener()
		{
			// Visibility and order changes, like additions, need new counts. Removals, hides,
			// renames and selections only persist preferences.
			@Override
			public void visibilityAndOrderChanged()
			{
				refreshOrderCountStatus();
				savePreferences();
			}

			@Override
			public void filterAdded(TodaysFilterModel.FilterModel pFilterModel)
			{
				refreshOrderCountStatus();
				savePreferences();
			}

			@Override
			public void filterRemoved(TodaysFilterModel.FilterModel pFilterModel)
			{
				savePreferences();
			}

			@Override
			public void filterHidden(TodaysFilterModel.FilterModel pFilterModel)
			{
				savePreferences();
			}

			@Override
			public void filterRenamed(TableFilterDefinition pOldTableFilterDefinition, TodaysFilterModel.FilterModel pNewFilterModel)
			{
				savePreferences();
			}

			@Override
			public void filterSelected(Set pTableFilterDefinitions)
			{
				savePreferences();
			}
		};
	}

	private void enableListeners()
	{
		mFilterManager.addFilterManagerListener(mFilterManagerListener);
		mTodaysFilterModel.addModelListener(mTodaysFilterModelListener);
	}

	private WorklistItemCountListener createItemCountSearcherListener()
	{
		return new WorklistItemCountListener()
		{
			@Override
			public void searchStarted()
			{
				//unused method
			}

			@Override
			public void handleItemCountResults(List pItemCounts)
			{
				TodaysFilterModel.updateItemCount(pItemCounts, mSerializableMatchesToFilter);
			}

			// On failure every filter model shows "?" as its count and has its stat flag cleared
			// instead of keeping earlier values.
			@Override
			public void handleFailure(Exception pException)
			{
				DebugManager.getDefault().printException("Error refreshing order/stat count indicator", pException);
				for (TodaysFilterModel.FilterModel filterModel : (List<TodaysFilterModel.FilterModel>) mTodaysFilterModel.getFilterModels())
				{
					filterModel.setOrderCount("?");
					filterModel.setStat(false);
				}
			}
		};
	}
}
