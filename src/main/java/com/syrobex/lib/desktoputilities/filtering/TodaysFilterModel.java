package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The filters shown in today's filter view, in their order, each with its item count and whether
 * it holds stat items. It follows the filter manager: a filter added there is shown, a removed or
 * renamed one is removed or renamed here. Filters of the manager that are not shown are hidden.
 */
public class TodaysFilterModel implements RecentFilterManager
{
	private final FilterManager mFilterManager;
	private final GenericFilterMatchExpressionBuilder mFilterMatchExpressionBuilder;
	private final MatchConverterLookup mMatchConverterLookup;
	private final WorklistPropertyKey mStatCasePriorityKey;
	/**
	 * The order of this list is the order of the view. Every change to it is announced to the
	 * model listeners.
	 */
	private final List mFilterModels = new ArrayList();
	/**
	 * Kept in step with the manager: a removed filter is dropped, and a renamed one is replaced at
	 * the same position.
	 */
	private final List mLockedFilters = new ArrayList();
	private final List mListeners = new ArrayList();

	/**
	 * @param pStatCasePriorityKey the priority whose items make a filter stat
	 * @param pCurrentUsername the user of the worklist, whose items the filters count
	 */
	public TodaysFilterModel(FilterManager pFilterManager, GenericFilterMatchExpressionBuilder pFilterMatchExpressionBuilder,
			MatchConverterLookup pMatchConverterLookup, WorklistPropertyKey pStatCasePriorityKey, String pCurrentUsername)
	{
		mFilterManager = pFilterManager;
		mFilterMatchExpressionBuilder = pFilterMatchExpressionBuilder;
		mMatchConverterLookup = pMatchConverterLookup;
		mStatCasePriorityKey = pStatCasePriorityKey;
		// From here on, the manager's add, remove, rename and selection events reach this model.
		mFilterManager.addFilterManagerListener(createFilterManagerListener());
	}

	/** @return the shown filters' TableFilterDefinitions, in order */
	public List getFilters()
	{
		List filters = new ArrayList();
		for (Iterator it = mFilterModels.iterator(); it.hasNext();)
		{
			filters.add(((FilterModel) it.next()).getTableFilterDefinition());
		}
		return filters;
	}

	/** @return the shown filters' models, in order */
	public List getFilterModels()
	{
		// A copy, so callers can iterate while listeners change the model.
		return Collections.unmodifiableList(new ArrayList(mFilterModels));
	}

	/**
	 * Shows the given filters in the given order, keeping the counts of those already shown; the
	 * others are hidden.
	 */
	public void setVisibleFilters(Collection pFilters)
	{
		// The new list is built before the old one is cleared, so findFilterModel can still reuse
		// shown models with their counts and listeners. A newly shown filter starts with no count
		// and not stat.
		List filterModels = new ArrayList();
		for (Iterator it = pFilters.iterator(); it.hasNext();)
		{
			TableFilterDefinition filter = (TableFilterDefinition) it.next();
			FilterModel filterModel = findFilterModel(filter);
			filterModels.add(filterModel != null ? filterModel : new FilterModel(filter));
		}
		// Listeners get one event with no details once the whole list is replaced. They must
		// re-read getFilterModels.
		mFilterModels.clear();
		mFilterModels.addAll(filterModels);
		// Listeners are called over a copy, so one can add or remove listeners while being
		// notified.
		for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
		{
			((TodaysFilterModelListener) it.next()).visibilityAndOrderChanged();
		}
	}

	public List getLockedFilters()
	{
		return Collections.unmodifiableList(new ArrayList(mLockedFilters));
	}

	public void setLockedFilters(Collection pFilters)
	{
		mLockedFilters.clear();
		mLockedFilters.addAll(pFilters);
	}

	/** Shows the filter at the end of the view, unless it is shown already. */
	public void addFilter(TableFilterDefinition pFilter)
	{
		// A filter already shown, by equals, is ignored and fires nothing.
		if (filterExists(pFilter))
		{
			return;
		}
		FilterModel filterModel = new FilterModel(pFilter);
		mFilterModels.add(filterModel);
		for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
		{
			((TodaysFilterModelListener) it.next()).filterAdded(filterModel);
		}
	}

	/** Hides the filter; it stays in the filter manager. */
	public void hideFilter(TableFilterDefinition pFilter)
	{
		FilterModel filterModel = findFilterModel(pFilter);
		if (filterModel == null)
		{
			return;
		}
		// The model is dropped. If the filter is shown again it gets a new model with no count
		// until the next update.
		mFilterModels.remove(filterModel);
		for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
		{
			((TodaysFilterModelListener) it.next()).filterHidden(filterModel);
		}
	}

	public void selectFilter(TableFilterDefinition pFilter)
	{
		// Selection is kept by the manager. This view learns of it back through filtersSelected.
		mFilterManager.selectFilters(Collections.singleton(pFilter));
	}

	/** @return true if the filter is shown */
	public boolean filterExists(TableFilterDefinition pFilter)
	{
		return findFilterModel(pFilter) != null;
	}

	public void addModelListener(TodaysFilterModelListener pListener)
	{
		mListeners.add(pListener);
	}

	public void removeModelListener(TodaysFilterModelListener pListener)
	{
		mListeners.remove(pListener);
	}

	/**
	 * @return for each shown filter, the match counting its items and the match counting its stat
	 *         items
	 */
	public SerializableMatches buildSerializableMatches()
	{
		// Each filter adds two matches: its plain count at an even index and its stat count right
		// after it. For example, 3 shown filters give 6 matches. updateItemCount relies on this
		// order.
		SerializableMatches matches = new SerializableMatches();
		for (Iterator it = mFilterModels.iterator(); it.hasNext();)
		{
			FilterModel filterModel = (FilterModel) it.next();
			TableFilterDefinition filter = filterModel.getTableFilterDefinition();
			matches.add(mFilterMatchExpressionBuilder.buildWireMatch(filter, mMatchConverterLookup), filterModel, false);
			Match statMatch = mFilterMatchExpressionBuilder.buildWireMatch(filter, mMatchConverterLookup);
			// The stat match is the filter's match with the stat priority term added to every
			// clause.
			mFilterMatchExpressionBuilder.addStatPriorityTermToAllClauses(statMatch, mStatCasePriorityKey, mMatchConverterLookup);
			matches.add(statMatch, filterModel, true);
		}
		return matches;
	}

	/**
	 * Hands the counts to the filters they were asked for.
	 *
	 * @param pItemCounts one {@link MatchResult} a match, in the order of the matches
	 */
	public static void updateItemCount(List pItemCounts, SerializableMatches pSerializableMatches)
	{
		// Counts of the wrong length, or with no matches, are dropped and nothing changes. Counts
		// go to the models captured when the matches were built, even if those models have since
		// been hidden.
		if (pSerializableMatches == null || pItemCounts.size() != pSerializableMatches.mMatches.size())
		{
			return;
		}
		for (int i = 0; i < pItemCounts.size(); i++)
		{
			MatchResult result = (MatchResult) pItemCounts.get(i);
			// The result must be a Number, or the cast fails.
			int count = ((Number) result.getResult()).intValue();
			FilterModel filterModel = (FilterModel) pSerializableMatches.mFilterModels.get(i);
			if (((Boolean) pSerializableMatches.mStat.get(i)).booleanValue())
			{
				// Only whether the count is above zero is kept. The stat number itself is never
				// shown.
				filterModel.setStat(count > 0);
			}
			else
			{
				// The count is kept as text, with "+" for a superset result. For example, 120
				// gives "120+". Each setter fires its own modelChanged.
				filterModel.setOrderCount(count + (result.isSuperset() ? "+" : ""));
			}
		}
	}

	private FilterModel findFilterModel(TableFilterDefinition pFilter)
	{
		for (Iterator it = mFilterModels.iterator(); it.hasNext();)
		{
			FilterModel filterModel = (FilterModel) it.next();
			// Found by equals on the definition.
			if (filterModel.getTableFilterDefinition().equals(pFilter))
			{
				return filterModel;
			}
		}
		return null;
	}

	private FilterManagerListener createFilterManagerListener()
	{
		return new FilterManagerListener()
		{
			@Override
			public void filterAdded(TableFilterDefinition pTableFilterDefinition)
			{
				addFilter(pTableFilterDefinition);
			}

			@Override
			public void filterRemoved(TableFilterDefinition pTableFilterDefinition)
			{
				// The locked list is updated even when the removed filter is not shown.
				mLockedFilters.remove(pTableFilterDefinition);
				FilterModel filterModel = findFilterModel(pTableFilterDefinition);
				if (filterModel == null)
				{
					return;
				}
				mFilterModels.remove(filterModel);
				for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
				{
					((TodaysFilterModelListener) it.next()).filterRemoved(filterModel);
				}
			}

			@Override
			public void filterRenamed(TableFilterDefinition pOldTableFilterDefinition, TableFilterDefinition pNewTableFilterDefinition)
			{
				// A locked filter keeps its position under its new definition.
				int locked = mLockedFilters.indexOf(pOldTableFilterDefinition);
				if (locked >= 0)
				{
					mLockedFilters.set(locked, pNewTableFilterDefinition);
				}
				FilterModel filterModel = findFilterModel(pOldTableFilterDefinition);
				if (filterModel == null)
				{
					return;
				}
				// The definition of a FilterModel is final, so a rename makes a new model with the
				// old count and stat flag. Listeners on the old model are not carried over.
				FilterModel renamed = new FilterModel(pNewTableFilterDefinition);
				renamed.setOrderCount(filterModel.getOrderCount());
				renamed.setStat(filterModel.isStat());
				// The renamed filter keeps the old one's place in the view.
				mFilterModels.set(mFilterModels.indexOf(filterModel), renamed);
				for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
				{
					((TodaysFilterModelListener) it.next()).filterRenamed(pOldTableFilterDefinition, renamed);
				}
			}

			@Override
			public void filtersSelected(Set pTableFilterDefinitions)
			{
				for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
				{
					((TodaysFilterModelListener) it.next()).filterSelected(pTableFilterDefinitions);
				}
			}
		};
	}

	/**
	 * A shown filter with its item count and stat flag.
	 */
	public static class FilterModel
	{
		private final TableFilterDefinition mTableFilterDefinition;
		private final List mListeners = new ArrayList();
		/**
		 * Empty means no count yet. The selector then shows the name alone.
		 */
		private String mOrderCount = "";
		private boolean mStat;

		public FilterModel(TableFilterDefinition pTableFilterDefinition)
		{
			mTableFilterDefinition = pTableFilterDefinition;
		}

		public TableFilterDefinition getTableFilterDefinition()
		{
			return mTableFilterDefinition;
		}

		public String getOrderCount()
		{
			return mOrderCount;
		}

		public void setOrderCount(String pOrderCount)
		{
			mOrderCount = pOrderCount;
			fireModelChanged();
		}

		public boolean isStat()
		{
			return mStat;
		}

		public void setStat(boolean pStat)
		{
			mStat = pStat;
			fireModelChanged();
		}

		public void addModelChangeListener(ModelChangeListener pListener)
		{
			mListeners.add(pListener);
		}

		public void removeModelChangeListener(ModelChangeListener pListener)
		{
			mListeners.remove(pListener);
		}

		private void fireModelChanged()
		{
			for (Iterator it = new ArrayList(mListeners).iterator(); it.hasNext();)
			{
				((ModelChangeListener) it.next()).modelChanged();
			}
		}
	}

	/**
	 * The matches sent to count the items of the shown filters, each with the filter it counts for.
	 */
	public static class SerializableMatches
	{
		/**
		 * Three parallel lists: the same index is one entry. Only add writes them, so they always
		 * have the same length.
		 */
		private final List mMatches = new ArrayList();
		private final List mFilterModels = new ArrayList();
		private final List mStat = new ArrayList();

		private void add(Match pMatch, FilterModel pFilterModel, boolean pStat)
		{
			mMatches.add(pMatch);
			mFilterModels.add(pFilterModel);
			mStat.add(Boolean.valueOf(pStat));
		}

		public List getAllSerializableMatches()
		{
			// A read-only view of the live list, not a copy.
			return Collections.unmodifiableList(mMatches);
		}
	}

	/**
	 * This interface allows clients to be notified when the model changes.
	 */
	public interface ModelChangeListener
	{
		/**
		 * Called with no details; listeners must re-read the model.
		 */
		public void modelChanged();
	}

	/**
	 * This interface allows clients to be notified when the Todays [or Custom] Filter View changes (selection, filter addition,
	 * filter removal) so that they can respond accordingly.
	 */
	public interface TodaysFilterModelListener
	{

		/**
		 * Fired when a new filter is added to the FilterView.
		 *
		 * @param a_filterModel Added filter
		 */
		public void filterAdded(final FilterModel a_filterModel);

		/**
		 * Fired when a filter is removed from the FilterView.
		 *
		 * @param a_removedFilter Removed filter
		 */
		public void filterRemoved(final FilterModel a_removedFilter);

		/**
		 * Fired when a filter is renamed in the FilterView.
		 *
		 * @param a_removedFilter Filter as it was before the rename
		 * @param a_renamedFilter Renamed filter
		 */
		public void filterRenamed(final TableFilterDefinition a_removedFilter, final FilterModel a_renamedFilter);

		/**
		 * Fired when a group of filters is selected in the FilterView.
		 *
		 * @param a_selectedFilters Currently selected filters; empty if none are selected
		 */
		public void filterSelected(final Set a_selectedFilters);

		/**
		 * Fired when a filter is hidden in the FilterView.
		 *
		 * @param a_hiddenFilter
		 */
		public void filterHidden(final FilterModel a_hiddenFilter);

		 /**
		  * Fired when the filters are reorderd and/or moved from visble to hidden and vice versa.
		  */
		 public void visibilityAndOrderChanged();
	}
}
