package MelvaVo;

import java.util.Comparator;

/**
 * Defines the different possible sort orders for series.
 */
public
interface SortOrder2
{
    /**
     * Shared single instances of each sort order.
     */
    SortOrder2 ORDER_FIRST = new ImageComparatorProvider();

    SortOrder2 ORDER_SECOND = new PositionSortStrategy();

    SortOrder2 ORDER_THIRD = new ImageTimeSortStrategy();

    SortOrder2 ORDER_FOURTH = new TemporalSortStrategy();

    /**
     * Factory method to get a comparator appropriate to this sort order
     * @param reference image context for which the sort order applies.
     * @return the newly created comparator.
     */
    Comparator getComparator(ImageSeries reference);

    /**
     * @param candidate image for which to verify the sort order applies.
     * @return true if matches the criteria for this sort order, false otherwise
     */
    boolean matches(ImageSeries candidate);
}
