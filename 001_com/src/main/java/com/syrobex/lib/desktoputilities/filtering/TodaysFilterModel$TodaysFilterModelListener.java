package com.syrobex.lib.desktoputilities.filtering;

import java.util.Set;

/**
 * This interface allows clients to be notified when the Todays [or Custom] Filter View changes (selection, filter addition,
 * filter removal) so that they can respond accordingly.
 */
public interface TodaysFilterModel$TodaysFilterModelListener
{

	/**
	 * Fired when a new filter is added to the FilterView.
	 *
	 * @param a_filterModel Added filter
	 */
	public void filterAdded(final TodaysFilterModel$FilterModel a_filterModel);

	/**
	 * Fired when a filter is removed from the FilterView.
	 *
	 * @param a_removedFilter Removed filter
	 */
	public void filterRemoved(final TodaysFilterModel$FilterModel a_removedFilter);

	/**
	 * Fired when a filter is renamed in the FilterView.
	 *
	 * @param a_removedFilter Filter as it was before the rename
	 * @param a_renamedFilter Renamed filter
	 */
	public void filterRenamed(final TableFilterDefinition a_removedFilter, final TodaysFilterModel$FilterModel a_renamedFilter);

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
	public void filterHidden(final TodaysFilterModel$FilterModel a_hiddenFilter);

	 /**
	  * Fired when the filters are reorderd and/or moved from visble to hidden and vice versa.
	  */
	 public void visibilityAndOrderChanged();
}
