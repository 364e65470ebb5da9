package GuiUtilities.Table;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

/**
 * A table column: the property it shows, its preferred width and how it reads a row's value.
 */
public class ColumnDescription
{
    private final ModelProperty mColumnKey;
    private final int mWidth;

    public ColumnDescription(ModelProperty columnKey, int width)
    {
        mColumnKey = columnKey;
        mWidth = width;
    }

    public ModelProperty getColumnKey()
    {
        return mColumnKey;
    }

    public int getWidth()
    {
        return mWidth;
    }

    /** The row's value in this column: by default the row's property of the column key. */
    public Object getValue(DataModel row)
    {
        return row.getProperty(mColumnKey);
    }
}
