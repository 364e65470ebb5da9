package MelvaVo;

import java.util.Comparator;

/**
 * Defines the different possible sort orders for series.
 */
public
interface SeriesSortOrder
{
    /**
     * Shared single instances of each sort order.
     */
    SeriesSortOrder ORDER_FIRST = new ImageComparatorProvider();

    /**
     * Each constant is created once, when the interface is initialized, and is then shared by
     * every user.
     */
    SeriesSortOrder ORDER_SECOND = new PositionSortStrategy();

    SeriesSortOrder ORDER_THIRD = new ImageTimeSortStrategy();

    SeriesSortOrder ORDER_FOURTH = new TemporalSortStrategy();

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
