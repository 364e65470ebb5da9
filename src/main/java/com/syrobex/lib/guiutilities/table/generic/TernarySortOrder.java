package com.syrobex.lib.guiutilities.table.generic;

import org.jdesktop.swingx.decorator.SortOrder;

/**
 * An extension of the {@link SortOrder#DESCENDING ascending/descending} sort state to add two
 * additional sort order settings: the {@link SortOrder#UNSORTED unsorted} state and a standard
 * lower priority sort rank.
 *
 * <p>
 * Supports both table sort-state and per-model sort-rank information.
 *
 */
public enum TernarySortOrder {

    /**
     * Each constant pairs a rank with a direction; a lower rank is a lower-priority sort key.
     */
    FIRST_ASCENDING(SortRank.FIRST, SortOrder.ASCENDING),
    FIRST_DESCENDING(SortRank.FIRST, SortOrder.DESCENDING),
    
    SECOND_ASCENDING(SortRank.SECOND, SortOrder.ASCENDING),
    SECOND_DESCENDING(SortRank.SECOND, SortOrder.DESCENDING),
    
    THIRD_ASCENDING(SortRank.THIRD, SortOrder.ASCENDING),
    THIRD_DESCENDING(SortRank.THIRD, SortOrder.DESCENDING),
    
    /**
     * NOT_SORTED has a rank and an order (UNRANKED, UNSORTED), while NOT_SORTABLE has neither, so
     * both getters return null for it and callers must check.
     */
    NOT_SORTED(SortRank.UNRANKED, SortOrder.UNSORTED), NOT_SORTABLE(null, null);

    public enum SortRank {

        FIRST,
        SECOND,
        THIRD,

        UNRANKED;
    }

    private final SortOrder mOrder;
    private final SortRank mRank;

    private TernarySortOrder(final SortRank rank, final SortOrder order) {
        mOrder = order;
        mRank = rank;
    }

    public SortOrder getSortOrder() {
        return mOrder;
    }

    public SortRank getRank() {
        return mRank;
    }
}
