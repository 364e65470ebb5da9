package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

/**
 * Yields the value a table sorts a roster contact by.
 */
public interface TableComparableExtractor extends ComparableExtractor {
    Comparable extractComparable(final RosterContact user);

    /** The table reads each row's value through this. */
    default Comparable extractValue(final Object row) {
        return extractComparable((RosterContact) row);
    }
}
