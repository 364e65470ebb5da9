/*
 * Restores and stores user-defined table filters in a preference node. loadPreferences reads three
 * name lists (selected, recent, locked) from the node. It then removes the non-system filters from
 * the filter manager, deserializes every entry under a recognized filter key and adds it to the
 * manager. Finally it resolves the stored names against the manager's filters to set the visible,
 * selected and locked filters. savePreferences clears the node and writes each non-system filter
 * followed by the three name lists. Both methods are synchronized, so other threads wait, while a
 * same-thread save reached during a load returns early because of mIsLoading.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeUtilities;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * This class supports saving and loading user specific table filter preferences to a preference node.
 *
 */
public class TableFilterPreferencesSupport
{
	/**
	 * True only while loadPreferences runs; savePreferences checks it and returns without writing,
	 * so a load cannot overwrite the node it is still reading.
	 */
	private boolean mIsLoading = false;
	private final FilterManager mFilterManager;
	private final RecentFilterManager mRecentFiltersManager;
	private final PreferenceNodeInterface mRootNode;
	private final MatchConverterLookup mMatchConverterLookup;
	private final GenericFilterMatchExpressionBuilder	mFilterMatchExpressionBuilder;
	
	public TableFilterPreferencesSupport(final FilterManager a_filterManager, final RecentFilterManager a_recentFilterManager, 
		final PreferenceNodeInterface a_rootNode,
		final MatchConverterLookup a_matchConverterLookup, GenericFilterMatchExpressionBuilder a_filterMatchExpressionBuilder )
	{
		mFilterManager = a_filterManager;
		mRecentFiltersManager = a_recentFilterManager;
		mRootNode = a_rootNode;
		mMatchConverterLookup = a_matchConverterLookup;
		mFilterMatchExpressionBuilder = a_filterMatchExpressionBuilder;
	}
	
	synchronized public void loadPreferences(final ApplicationProtocol a_appProtocol)
	{
		try
		{
			// The finally block resets the flag even if deserialization or a manager call throws;
			// otherwise every later save would be skipped.
			this.mIsLoading	= true;
			// The name lists and the serialized filters live under different keys of the same
			// node, so reading the names first does not depend on the filters.
			final List selectedFilters	= this.loadSelectedFilters();
			final List recentFilters	= this.loadRecentFilters();
			final List lockedFilters	= this.loadLockedFilters();
			this.loadFilters(a_appProtocol, selectedFilters, recentFilters, lockedFilters);
		}
		finally
		{
			this.mIsLoading	= false;
		}
	}
	
	private List loadRecentFilters()
	{
		return PreferenceNodeUtilities.getStringList(this.mRootNode, "Recent Filters");
	}

	private List loadSelectedFilters()
	{
		return PreferenceNodeUtilities.getStringList(this.mRootNode, "Selected Filters");
	}
	
	private List loadLockedFilters()
	{
		return PreferenceNodeUtilities.getStringList(this.mRootNode, "Locked Filters");
	}
	
	private void loadFilters(final ApplicationProtocol a_appProtocol, final List selectedFilters, 
		final List recentFilters, final List lockedFilters)
	{
		// Replaces rather than merges the user filters. System filters stay because saveFilters
		// never writes them, so removing them here would lose them for good.
		this.clearFilterManager();
		for(final String lKey	: this.mRootNode.keys()){
			if(TableFilterPreferenceUtils.isFilterKey(lKey)){
    			// A key accepted by isFilterKey but holding no bytes is logged and skipped.
    			final byte[] lBytes	= this.mRootNode.getByteArray(lKey, null);
    			if(lBytes == null){
    				DebugManager.getDefault().printWarning("Found a filter key without a value: "+lKey);
    				continue;
    			}
    			// A null result, from corrupt data or from a contextual match with no converter,
    			// drops that filter without any further message here.
    			final TableFilterDefinition lTableFilter	= TableFilterProtocolUtils.deserializeTableFilter(lBytes, a_appProtocol, 
    					mMatchConverterLookup, mFilterMatchExpressionBuilder);
    			if(lTableFilter != null){
    				this.mFilterManager.addFilter(lTableFilter);
    			}
			}
		}
        // Built after loading, so it covers both the kept system filters and the loaded ones.
        // Names are the keys, so when two filters share a name the one iterated last wins.
        Map lNameToFilterMap	= buildFilterMap();
		this.mRecentFiltersManager.setVisibleFilters(this.findFilters(lNameToFilterMap, recentFilters));
		// LinkedHashSet keeps the selected filters in their stored name order.
		this.mFilterManager.selectFilters(new LinkedHashSet<TableFilterDefinition>(this.findFilters(lNameToFilterMap, selectedFilters)));
		this.mRecentFiltersManager.setLockedFilters(this.findFilters(lNameToFilterMap, lockedFilters));
	}

	private Map buildFilterMap()
	{
		Map lNameToFilterMap	= new HashMap();
		for(TableFilterDefinition filter : mFilterManager.getAllFilters())
			lNameToFilterMap.put(filter.getName(), filter);
		return lNameToFilterMap;
	}
	
	/**
	 * @param a_nameToFilterMap Map of String name -> TableFilterDefinition.
	 * @param a_filterNameList List of String filter names.
	 * @return List of TableFilterDefinition objects with a name mathing a filter name in the key set of the name-to-filter-map and a name in the filter name list. 
	 * @see {@link CollectionUtilities#collectIgnoreNull(Collection, Transformer)};
	 */
	private List findFilters(final Map a_nameToFilterMap, final List a_filterNameList){
		// A name with no matching filter maps to null and is left out. For example, names
		// ["A","X"] with only "A" in the map give [filter A].
		return CollectionUtilities.collectIgnoreNull(a_filterNameList, new Transformer(){
			
			public Object transform(Object a_filterName){
				return a_nameToFilterMap.get(a_filterName);
			}
		});
	}
	
	synchronized public void savePreferences(final ApplicationProtocol a_appProtocol)
	{
		// Skips saving while a load on this thread is in progress; see mIsLoading.
		if(this.mIsLoading){
			return;
		}
		// Clearing first removes the keys of filters that were deleted or renamed since the last
		// save, so they do not come back on the next load.
		this.mRootNode.clear();
		this.saveFilters(a_appProtocol);
		this.saveSelectedFilters();
		this.saveRecentFilters();
		this.saveLockedFilters();
	}
	
	private void saveFilters(final ApplicationProtocol a_appProtocol)
	{
		for(final TableFilterDefinition lFilter : this.mFilterManager.getAllFilters()){
			if(this.isSystemFilter(lFilter)){
				continue;
			}
			final byte[] lBytes	= TableFilterProtocolUtils.serializeTableFilter(a_appProtocol, lFilter, this.mFilterMatchExpressionBuilder );
			// A filter that fails to serialize is skipped, but its name can still be written to
			// the name lists below; on load that name then finds no filter and is dropped.
			if(lBytes == null){
				DebugManager.getDefault().printTrace("Could not serialize table filter "+lFilter.getName()+".  It won't be saved in preferences.");
				continue;
			}
			this.mRootNode.putByteArray(TableFilterPreferenceUtils.getFilterKey(lFilter), lBytes, null);
		}
	}
	
	private boolean isSystemFilter(TableFilterDefinition a_filter)
	{
		return a_filter.isSystemFilter();
	}
	
	private void saveSelectedFilters()
	{
		this.saveFilterNames("Selected Filters", this.mFilterManager.getSelectedFilters());
	}

	private void saveRecentFilters()
	{
		this.saveFilterNames("Recent Filters", this.mRecentFiltersManager.getFilters());
	}

	private void saveLockedFilters()
	{
		this.saveFilterNames("Locked Filters", this.mRecentFiltersManager.getLockedFilters());
	}
	
	private void saveFilterNames(final String a_name, final Collection a_filters)
	{
		final List lNamesList	= CollectionUtilities.collect(a_filters, new Transformer(){
			@Override
			public Object transform(final Object a_input) {
				return ((TableFilterDefinition)a_input).getName();
			}
		});
		PreferenceNodeUtilities.setStringList(this.mRootNode, a_name, lNamesList);
	}
	
	private void clearFilterManager()
	{
		// Iterates a copy so that removeFilter changing the manager's own collection cannot
		// disturb the loop.
		for(final TableFilterDefinition lDef : new HashSet<TableFilterDefinition>(this.mFilterManager.getAllFilters())){
			if(!this.isSystemFilter(lDef)){
				this.mFilterManager.removeFilter(lDef);
			}
		}
	}
}
