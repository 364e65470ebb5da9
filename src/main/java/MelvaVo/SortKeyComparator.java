/*
 * Orders series property rows by up to three attribute keys, each ascending or descending, and
 * breaks a final tie on each row's series-type attribute. Values are compared as integers when
 * both parse and otherwise as strings. compare only casts its arguments and calls compareRows.
 */
package MelvaVo;

import java.util.Comparator;

/**
 * Used with java.util.Collections.sort to sort by multiple columns
 */
public class SortKeyComparator implements Comparator
{
    /**
     * These fields are public and mutable, so the order can be changed between sorts; a null key
     * is skipped.
     */
    public String primaryKey;
    public boolean primaryAscending = false;
    public String secondaryKey;
    public boolean secondaryAscending = false;
    public String tertiaryKey;
    public boolean tertiaryAscending = false;

    public SortKeyComparator(String primaryKey, boolean primaryAscending, String secondaryKey, boolean secondaryAscending, String tertiaryKey, boolean tertiaryAscending)
    {
        this.primaryKey = primaryKey;
        this.primaryAscending = primaryAscending;
        this.secondaryKey = secondaryKey;
        this.secondaryAscending = secondaryAscending;
        this.tertiaryKey = tertiaryKey;
        this.tertiaryAscending = tertiaryAscending;
    }

    @SuppressWarnings( "unchecked" )
    private int compareValues(Object a, Object b)
    {
        // Both values must be non-null, because toString is called on each.
        final String aString = a.toString();
        final String bString = b.toString();
        try
        {
            // Both values must parse for a numeric comparison, so "9" sorts before "10". If either
            // fails, e.g. "9" against "10a", the strings are compared and "10a" sorts first.
            final Integer aInt = Integer.valueOf(aString);
            final Integer bInt = Integer.valueOf(bString);
            return aInt.compareTo(bInt);
        }
        catch (NumberFormatException e)
        {
            return aString.compareTo( bString );
        }
    }

    public int compareRows(AbstractSeriesProperties row1, AbstractSeriesProperties row2)
    {
        // A multiplier of 1 keeps the natural order and -1 reverses it, e.g. a natural result of
        // -1 becomes 1 when descending.
        final int primary = (primaryAscending ? 1 : -1);
        int comparison = compareKey(row1, row2, primaryKey);
        if (0 != comparison) {
            return primary * comparison;
        }

        comparison = compareKey(row1, row2, secondaryKey);
        if (0 != comparison) {
            return (secondaryAscending ? 1 : -1) * comparison;
        }

        comparison = compareKey(row1, row2, tertiaryKey);
        if (0 != comparison) {
            return (tertiaryAscending ? 1 : -1) * comparison;
        }

        // When all keys tie, the rows' series-type attributes are compared as strings, in the
        // primary direction.
        comparison = primary * row1.getAttribute(row1.getSeriesType()).toString().compareTo(row2.getAttribute(row2.getSeriesType()).toString());
        return comparison;
    }

    @SuppressWarnings( "unchecked" )
    private int compareKey(AbstractSeriesProperties row1, AbstractSeriesProperties row2, String key)
    {
        int comparison = 0;
        // A null key gives 0, which passes the decision to the next key.
        if (null != key) {
            final Object val1 = row1.getAttribute(key);
            final Object val2 = row2.getAttribute(key);
            comparison = compareValues(val1, val2);
        }
        return comparison;
    }

    @Override
    @SuppressWarnings( "unchecked" )
    public int compare(Object a, Object b)
    {
        return compareRows((AbstractSeriesProperties) a, (AbstractSeriesProperties) b);
    }
}
