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
    SortOrder2 ORDER_FIRST = new FirstSortOrder();

    SortOrder2 ORDER_SECOND = new SecondSortOrder();

    SortOrder2 ORDER_THIRD = new ThirdSortOrder();

    SortOrder2 ORDER_FOURTH = new FourthSortOrder();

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
