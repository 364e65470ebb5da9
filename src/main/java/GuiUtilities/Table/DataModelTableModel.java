/*
 * Table model over a list of data models: each row is one model and each column one property,
 * whose description names the column, whose value class types it, and whose value the row's model
 * supplies.
 */
package GuiUtilities.Table;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of data models, a row each, with a column for each property.
 */
public class DataModelTableModel extends AbstractTableModel
{
    protected final List mRows;
    private final ModelProperty[] mProperties;

    public DataModelTableModel(List rows, ModelProperty[] properties)
    {
        // The list and array are copied, so later changes by the caller do not alter the table;
        // subclasses edit mRows directly and fire the events themselves.
        mRows = new ArrayList(rows);
        mProperties = properties.clone();
    }

    public int getRowCount()
    {
        return mRows.size();
    }

    public int getColumnCount()
    {
        return mProperties.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return mProperties[column].getDescription();
    }

    @Override
    public Class getColumnClass(int column)
    {
        return mProperties[column].getValueClass();
    }

    public Object getValueAt(int row, int column)
    {
        return getRow(row).getProperty(mProperties[column]);
    }

    public DataModel getRow(int row)
    {
        // Each element must be a DataModel, or this cast throws ClassCastException.
        return (DataModel) mRows.get(row);
    }

    /** @return The rows in order, read only. */
    public List getRows()
    {
        return Collections.unmodifiableList(mRows);
    }

    public List getAllRows()
    {
        return getRows();
    }
}
