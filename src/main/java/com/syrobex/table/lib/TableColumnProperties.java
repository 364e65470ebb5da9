package com.syrobex.table.lib;

/**
 * TableColumnProperties holds properties of a column in a table.
 */
public class TableColumnProperties
{
    private String mKey;
    private int mColumnWidth;
    private String mFieldName;


    /**
     * Equivalent to the no-argument constructor followed by setProperties.
     */
    public TableColumnProperties(String key, int columnWidth, String fieldName)
    {
        setProperties(key, columnWidth, fieldName);
    }

    public TableColumnProperties()
    {
    }

    /**
     * Replaces all three properties at once; values are stored without checks, so null names or
     * any width are kept.
     */
    public void setProperties(String key, int columnWidth, String fieldName)
    {
        mKey = key;
        mColumnWidth = columnWidth;
        mFieldName = fieldName;
    }

    /**
     * getKey returns the key of the column.
     */
    public String getKey()
    {
        return mKey;
    }

    /**
     * getColumnWidth returns the width of the column.
     */
    public int getColumnWidth()
    {
        return mColumnWidth;
    }

    /**
     * getFieldName returns the field name of the column.
     */
    public String getFieldName()
    {
        return mFieldName;
    }

    /**
     * Gives, for example, "Key = a;ColumnWidth = 100;FieldName = b" for key a, width 100 and field
     * name b.
     */
    @Override
    public String toString()
    {
        return "Key = " + mKey
                + ";ColumnWidth = " + mColumnWidth
                + ";FieldName = " + mFieldName;
    }
}
