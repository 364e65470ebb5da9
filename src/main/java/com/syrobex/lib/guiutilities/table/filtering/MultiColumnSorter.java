/*
 * Sorts table rows by several columns at once, replacing ShuttleSorter's single comparator with an
 * ordered list of sort keys held by a MultiColumnSortPriorityManager. The setters for column,
 * direction and key all route into addSortKeys, which passes the keys to the manager and then
 * calls refresh to re-sort. During that re-sort, compare walks the keys in order until one column
 * tells two rows apart. The manager is created in init, using the limit from
 * getMaxNumberOfColumns.
 */
package com.syrobex.lib.guiutilities.table.filtering;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.decorator.ShuttleSorter;
import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;

public class MultiColumnSorter extends ShuttleSorter
{
	/**
	 * Holds the ordered sort keys and each column's current order; a new one replaces it each time
	 * init runs.
	 */
	private MultiColumnSortPriorityManager mPriorityManager;

	public MultiColumnSorter(final Map defaultSortColumns)
	{
		mPriorityManager.fillPermanentlySortedColumns(defaultSortColumns);
	}

	@Override
	public void init()
	{
		super.init();
		// super.init runs first; the limit passed here caps how many sort columns the manager
		// keeps.
		mPriorityManager = new MultiColumnSortPriorityManager(getMaxNumberOfColumns());		
	}

	/**
	 * Only read in init, so an overriding value takes effect the next time init runs.
	 */
	public int getMaxNumberOfColumns()
	{
		// Sorting is limited to 3 columns.
		return 3;
	}

	/**
	 * The base class's single-comparator API throws UnsupportedOperationException in both
	 * directions; ordering comes only from compare below.
	 */
	public void setComparator(final Comparator comparator)
	{
		throw new UnsupportedOperationException();
	}

	public Comparator getComparator()
	{
		throw new UnsupportedOperationException();
	}

	public boolean isAscending()
	{
		// Looks only at the primary key; with no keys at all getSortKey throws
		// IllegalStateException.
		return getSortKey().getSortOrder() == SortOrder.ASCENDING;
	}

	public void setAscending(final boolean ascending)
	{
		// Keeps the primary column and changes only its direction.
		setSortKey(new SortKey(ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING, getColumnIndex()));
	}

	public int getColumnIndex()
	{
		return getSortKey().getColumn();
	}

	public void setColumnIndex(final int columnIndex)
	{
		// Asking the manager means re-selecting an already sorted column keeps its current
		// direction.
		final SortOrder order = mPriorityManager.getSortOrder(columnIndex);
		// a column that is not sorted yet starts in descending order
		final SortOrder finalOrder = order == SortOrder.UNSORTED ? SortOrder.DESCENDING : order;
		setSortKey(new SortKey(finalOrder, columnIndex));
	}

	public SortKey getSortKey()
	{
		final List sortKeys = getSortKeys();
		// Index 0 is the primary key, the one compare checks first.
		if (sortKeys.isEmpty())
		{
			throw new IllegalStateException("There should be at least one sort key");
		}
		return (SortKey) sortKeys.get(0);
	}

	public void setSortKey(final SortKey sortKey)
	{
		// A one-element list sends the key through the manager and the refresh, like any other
		// change.
		addSortKeys(Collections.singletonList(sortKey));
	}

	public void toggle()
	{
		final SortKey currentSort = getSortKey();
		// Ascending becomes descending; descending or any other order becomes ascending.
		final SortOrder newOrder = currentSort.getSortOrder() == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING;
		setSortKey(new SortKey(newOrder, currentSort.getColumn()));
	}

	public void addSortKeys(final List newSortKeys)
	{
		// Null or empty input changes nothing and skips the refresh.
		if (newSortKeys == null || newSortKeys.isEmpty())
		{
			return;
		}
		mPriorityManager.addSortKeys(newSortKeys);
		refresh();		
	}

	public List getSortKeys()
	{
		return mPriorityManager.getSortKeys();
	}

	public SortOrder getSortOrder(final int modelIdx)
	{
		return mPriorityManager.getSortOrder(modelIdx);
	}

	public int compare(final int modelRow1, final int modelRow2)
	{
		// go over all sort columns, until we find a column by which these rows are different
		for (final SortKey key : (List<SortKey>) getSortKeys())
		{
			final int result = compare(modelRow1, modelRow2, key.getColumn());

			// if values are identical, check the next key
			if (result == 0)
			{
				continue;
			}

			// reverse the result for descending order
			if (SortOrder.DESCENDING == key.getSortOrder())
			{
				// Example: the column is descending and row values are 3 and 5, so compareTo gives
				// -1, which becomes 1, and the row with 5 sorts first.
				return -1 * result;
			}
			return result;
		}
		// the rows are identical in every sort column
		return 0;
	}

	private int compare(final int modelRow1, final int modelRow2, final int column)
	{
		final Object value1 = getInputValue(modelRow1, column);
		final Object value2 = getInputValue(modelRow2, column);

		// Null sorts before any non-null value, so nulls lead in ascending order and trail once
		// the caller negates for descending.
		if (value1 == null && value2 == null)
		{
			return 0;
		}
		if (value1 == null)
		{
			return -1;
		}
		if (value2 == null)
		{
			return 1;
		}

		// Collator comparison applies only when both values are exactly of class String.
		if (value1.getClass() == String.class && value2.getClass() == String.class)
		{
			// strings are compared with the collator
			return getCollator().compare((String) value1, (String) value2);
		}
		// If value2 is an instance of value1's class, for example both Integer, value1's own
		// compareTo decides.
		if (value1.getClass().isInstance(value2) && value1 instanceof Comparable)
		{
			return (((Comparable) value1).compareTo(value2));
		}
		if (value2.getClass().isInstance(value1) && value2 instanceof Comparable)
		{
			// Otherwise value2 compares itself against value1 and the sign is flipped, so the
			// result still means row1 against row2.
			return -1 * (((Comparable) value2).compareTo(value1));
		}
		// Reached for unrelated classes such as an Integer and a Long, or for values that are not
		// Comparable.
		throw new ClassCastException("Error sorting object " + value1.getClass() + " with " + value2.getClass());
	}
}
