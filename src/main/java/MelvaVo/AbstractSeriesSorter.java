/*
 * Sorts series rows by where each row's data source stands in a priority list, and keeps a query
 * context and a fixed item list for subclasses that look items up by name. sortByPriority rejects
 * an empty list, then sorts it in place with a comparator built by createComparator. That
 * comparator throws IllegalStateException instead of ever returning 0.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractSeriesSorter
	implements NameLookup
{
	public final QueryContext source;
	public final List items;

	public AbstractSeriesSorter(QueryContext source, List items)
	{
		this.source = source;
		// The copy means later changes to the caller's list do not show here, and the wrapper
		// rejects changes to this one.
		this.items = Collections.unmodifiableList(new ArrayList(items));
	} 

	private static String describeUnknownDataSource(
		final String seriesDesc,
		final String mptDescription,
		final Object seriesItem,
		final SeriesLocator seriesDataSource)
	{
		return "A DataSource instance  was found in the Master panel " +
			"that was not in the dataSourcePriority List! " + mptDescription + " in the "
			+ "StudySeriesCache: " + seriesDesc +
			" with DataSource: " +
			seriesDataSource.getDescription();
	} 

	private static Comparator createComparator(
		final List priority,
		final String mptDescription,
		final String seriesDesc)
	{
		return new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				final SeriesLocator ds1 =
					(SeriesLocator)((DataModel)o1).getProperty(SeriesLocator.DATA_SOURCE);
				final SeriesLocator ds2 =
					(SeriesLocator)((DataModel)o2).getProperty(SeriesLocator.DATA_SOURCE);

				// Example: priority [A, B, C] with rows on C and A gives positions 2 and 0, so the
				// A row sorts first; -1 means the source is not listed.
				final int pos1 = priority.indexOf(ds1);
				final int pos2 = priority.indexOf(ds2);

				if (pos1 == -1)
				{
					throw new IllegalStateException(
						describeUnknownDataSource(mptDescription, seriesDesc, o1, ds1));
				} 
				if (pos2 == -1)
				{
					throw new IllegalStateException(
						describeUnknownDataSource(mptDescription, seriesDesc, o2, ds2));
				} 
				if (pos1 == pos2)
				{
					throw new IllegalStateException(
						"Cannot have two studies with the same DataSource for the same row: "
						+ mptDescription + " with series searcher: " + ds1.getDescription());
				} 

				if (pos1 < pos2)
				{
					return -1;
				} 
				else
				{
					return 1;
				} 
			} 
		};
	} 

	public static List sortByPriority(
		List seriesRows,
		final List dataSourcePriority,
		final String mptDescription,
		final String seriesDesc)
	{
		if (seriesRows.size() == 0)
		{
			throw new IllegalStateException(
				"A " + mptDescription + " was found in the Master panel " +
				"that was not in the StudySeriesCache! " + seriesDesc);
		} 

		// The caller's list must be modifiable; the same list object is returned, now reordered.
		Collections.sort(seriesRows, createComparator(dataSourcePriority, seriesDesc, mptDescription));

		return seriesRows;
	} 

	@Override
	public abstract List lookupByName(String name); 
}
