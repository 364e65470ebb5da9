package GuiUtilities.Table;

import com.syrobex.datamodels.ModelProperty;

/**
 * A table column: the property it shows and its preferred width.
 */
public class ColumnDescription
{
    private final ModelProperty mColumnKey;
    /**
     * Preferred width in pixels. It is applied again each time the panel installs a new model.
     */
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
}
