/*
 * Keeps the known table filters in insertion order, the currently selected subset and a list of
 * listeners. Each listener is notified synchronously, in registration order, after a change that
 * alters state. Adding a filter that is already present, removing an unknown one or selecting an
 * equal set does nothing and fires no event. Renaming removes the definition and adds a new one
 * with the same filter definitions under the new name.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A FilterManager implementation.
 */
public class WorklistFilterManager implements FilterManager
{
	/**
	 * Insertion order is kept, so getAllFilters and getFilter iterate in the order filters were
	 * added. Membership uses TableFilterDefinition equality.
	 */
	private Set mFilters = new LinkedHashSet();
	/**
	 * Not checked against mFilters; any set passed to selectFilters is stored as given.
	 */
	private Set mSelectedFilters = new HashSet();
	private List mListeners = new ArrayList();

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#addFilter(com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition)
	 */
	public void addFilter(TableFilterDefinition a_filterDef)
	{
		if (mFilters.contains(a_filterDef)) {
			return;
		}
		mFilters.add(a_filterDef);
		fireFilterAdded(a_filterDef);
	}

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#addFilterManagerListener(com.syrobex.lib.desktoputilities.filtering.FilterManagerListener)
	 */
	public void addFilterManagerListener(FilterManagerListener a_listener)
	{
		// There is no duplicate check, so a listener registered twice is notified twice.
		mListeners.add(a_listener);
	}

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#getAllFilters()
	 */
	public Set getAllFilters()
	{
		return CollectionUtilities.finalSet(mFilters);
	}

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#getSelectedFilters()
	 */
	public Set getSelectedFilters()
	{
		// A read-only view, so later selections show through it.
		return Collections.unmodifiableSet(mSelectedFilters);
	}

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#removeFilter(com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition)
	 */
	public void removeFilter(TableFilterDefinition a_filterDef)
	{
		if (!mFilters.contains(a_filterDef)) {
			return;
		}
		mFilters.remove(a_filterDef);
		fireFilterRemoved(a_filterDef);
	}

	/**
	 * @see com.syrobex.lib.desktoputilities.filtering.FilterManager#selectFilters(java.util.Set)
	 */
	public void selectFilters(Set a_filters)
	{
		// Set equality compares contents: selecting {B, A} while {A, B} is selected fires nothing.
		if (mSelectedFilters.equals(a_filters)) {
			return;
		}
		mSelectedFilters.clear();
		// The contents are copied, so later changes to the caller's set do not affect the
		// selection.
		mSelectedFilters.addAll(a_filters);
		fireFiltersSelected(mSelectedFilters);
	}

	public boolean filterExists(TableFilterDefinition a_filterDef)
	{
		return mFilters.contains(a_filterDef);
	}

	/**
	 * @param a_filterDefinitions
	 * @return Returns the TableFilterDefinition for the provided Set of FilterDefinition objects.
	 */
	public TableFilterDefinition getFilter(final Set a_filterDefinitions)
	{
		// Returns the first filter, in insertion order, whose filter definitions equal the given
		// set by content, or null if none match.
		for(final Iterator lIt=this.mFilters.iterator(); lIt.hasNext();){
			final TableFilterDefinition lFilter	= (TableFilterDefinition)lIt.next();
			if(lFilter.getFilterDefinitions().equals(a_filterDefinitions)){
				return lFilter;
			}
		}
		return null;
	}

	public TableFilterDefinition renameFilter (TableFilterDefinition a_filterDef, String a_name)
	{
		if(!this.filterExists(a_filterDef)){
			throw new IllegalArgumentException("Cannot rename unknown filter " + a_filterDef);
		}
		//Check that there is no filter with this name.
		for(TableFilterDefinition lFilter : (Set<TableFilterDefinition>)this.mFilters){
			if (lFilter.getName().equals(a_name)){
				throw new IllegalArgumentException("Cannot rename filter " + a_filterDef + " because name " + a_name
					+" already exists.");
			}
		}

		// Removing and re-adding moves the renamed filter to the end of the iteration order.
		mFilters.remove(a_filterDef);
		TableFilterDefinition lTableFilterDef	= new TableFilterDefinition(a_name, a_filterDef.getFilterDefinitions());
		mFilters.add(lTableFilterDef);
		fireFilterRenamed(a_filterDef, lTableFilterDef);
		return lTableFilterDef;
	}

	/* --------------------- UTILITY METHODS ------------------------ */
	private void fireFilterRenamed (TableFilterDefinition a_oldFilterDefintion, TableFilterDefinition a_newFilterDefinition)
	{
		for(FilterManagerListener lListener : (List<FilterManagerListener>)this.mListeners){
			lListener.filterRenamed(a_oldFilterDefintion, a_newFilterDefinition);
		}
	}

	private void fireFilterAdded(TableFilterDefinition a_filterDef)
	{
		for(FilterManagerListener lListener : (List<FilterManagerListener>)this.mListeners){
			lListener.filterAdded(a_filterDef);
		}
	}

	private void fireFilterRemoved(TableFilterDefinition a_filterDef)
	{
		for(FilterManagerListener lListener : (List<FilterManagerListener>)this.mListeners){
			lListener.filterRemoved(a_filterDef);
		}
	}

	private void fireFiltersSelected(Set a_selectedFilters)
	{
		final Set lSelectedFiltersToNotify;
		// When every selected filter has no filter definitions, or nothing is selected, listeners
		// receive the empty set. A selection of blank filters is therefore reported the same as no
		// selection.
		if (emptyFilters(a_selectedFilters)){
			// create a fake empty filter list so we match our definition.
			lSelectedFiltersToNotify = Collections.EMPTY_SET;
		}
		else{
			lSelectedFiltersToNotify = Collections.unmodifiableSet(a_selectedFilters);
		}
		for(FilterManagerListener lListener : (List<FilterManagerListener>)this.mListeners){
			lListener.filtersSelected(lSelectedFiltersToNotify);
		}
	}

    /**
     * True for an empty set. For {A with 0 definitions, B with 2}, B makes it return false.
     */
    private static boolean emptyFilters(final Set a_filterDefs)
    {
        final Iterator lDefIt = a_filterDefs.iterator();
        while(lDefIt.hasNext()) {
            final TableFilterDefinition lFilterDefinition = (TableFilterDefinition)lDefIt.next();
            if(!lFilterDefinition.getFilterDefinitions().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
