/*
 * Uses each row's own sort key as its key, value and object value. The Object overloads cast to
 * SortableRows.Row, so an argument of any other type throws ClassCastException.
 */
package MelvaVo;

public class SortKeyExtractor extends RowValueExtractor
{

    public SortKeyExtractor()
    {
        /* empty */
    }

    @Override
    public Comparable extractKey(SortableRows.Row obj)
    {
        return obj.getSortKey();
    }

    @Override
    public Comparable extractValue(Object obj)
    {
        return extractKey((SortableRows.Row)obj);
    }

    @Override
    public Object extractObjectValue(Object obj)
    {
        return extractKey((SortableRows.Row)obj);
    }
}
