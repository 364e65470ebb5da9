/*
 * Uses a row's selection flag as its comparable value. Every entry point casts its argument to
 * LabeledItem and returns isSelected, so rows sort by whether they are selected. Any argument that
 * is not a LabeledItem throws ClassCastException.
 */
package MelvaVo;

public class RowValueExtractor
        implements ComparableValueExtractor {
    @Override
    public Boolean extractComparable(LabeledItem row) {
        return row.isSelected();
    }

    public Object extractRawValue(Object row) {
        return extractComparable((LabeledItem) row);
    }

    @Override
    public Comparable extractValue(Object object) {
        return extractComparable((LabeledItem) object);
    }

    /** A row's key is its selection flag too. */
    public Comparable extractKey(SortableRows.Row row) {
        return extractComparable((LabeledItem) row);
    }

    public Object extractObjectValue(Object row) {
        return extractRawValue(row);
    }
}
