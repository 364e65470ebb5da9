package MelvaVo;

import java.util.Comparator;

import org.apache.commons.collections.comparators.ReverseComparator;

/**
 * This class can be used to reverse the logic of a specified sort order, by
 * reversing the ordering of the comparator that it makes use of.
 */

public class ReverseComparatorDecorator implements SeriesSortOrder
{
	/** The SortOrder to reverse */
	private final SeriesSortOrder delegate;

	/**
	 * Make a new ReverseComparatorDecorator that will reverse the logic of
	 * the specified SortOrder.
	 * @param baseOrder The SortOrder to reverse
	 */
	public ReverseComparatorDecorator(SeriesSortOrder baseOrder)
	{
		delegate = baseOrder;
	}

	public SeriesSortOrder getDelegate()
	{
		return delegate;
	}

	/**
	 *
	 * @return A Comparator that is the reverse of the one obtained from the
	 * base SortOrder.
	 */
	@Override
	public Comparator getComparator(ImageSeries series)
	{
		// A new reversing wrapper per call; the delegate's comparator is fetched each time.
		return new ReverseComparator(delegate.getComparator(series));
	}

	/**
	 *
	 * @param series The series to test
	 * @return true if the base SortOrder matches this series.
	 */
	@Override
	public boolean matches(ImageSeries series)
	{
		// Only ordering is reversed; matching is the delegate's, unchanged.
		return delegate.matches(series);
	}
}
