/*
 * Success callback for an accumulated series load: it reports load errors, then groups the loaded
 * series and deletes them group by group.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Predicates;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.ArrayList;
import java.util.Map;

public class SeriesGroupingCallback extends CallAdapter
{
	public final DetailPanelData listener;

	public final CacheDeleteStudiesListener owner;

	public SeriesGroupingCallback(CacheDeleteStudiesListener owner, DetailPanelData listener)
	{
		this.owner = owner;
		this.listener = listener;
	}

	public void handleSuccess(Object value)
	{
		// Errors are reported first. The same result map is then reduced to its results, passed
		// through an always-true filter, and grouped by the series UID transformer, with each
		// group becoming one list element for deleteSeries.
		GeneralSeriesLoader.reportLoadErrors(owner.repository, (Map)value);
		Map groups = CollectionUtilities
			.groupRelated(SeriesLocatorUtilities.filter(AccumulatingCallListener.extractResults((Map)value), Predicates.alwaysTrue()),
				CacheDeleteMenus.getSeriesUidTransformer());
		ArrayList list = new ArrayList(groups.values());
		CacheDeleteMenus.deleteSeries(listener, list, owner.repository);
	}
}
