package MelvaVo;

/**
 * Rows that carry their own sort key, which SortKeyExtractor reads.
 */
public interface SortableRows
{
    /** A row of the protocol table: its key is its Active flag. */
    interface Row
    {
        /**
         * Must be comparable with the keys of the other rows it is sorted against.
         */
        Comparable getSortKey();
    }
}
