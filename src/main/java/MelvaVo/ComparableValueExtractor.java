/*
 * Extends ComparableExtractor with a method that derives a Comparable value from a LabeledItem.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public interface ComparableValueExtractor extends ComparableExtractor
{
    Comparable extractComparable(LabeledItem item);
}
