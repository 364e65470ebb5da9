package GuiUtilities.Table;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.List;

/**
 * A table of data models whose rows can be added and removed.
 */
public class MutableDataModelTableModel extends DataModelTableModel
{
    public MutableDataModelTableModel(List rows, ModelProperty[] properties)
    {
        super(rows, properties);
    }

    public void appendRow(DataModel row)
    {
        mRows.add(row);
        // The new row is last, so the event covers just that index.
        fireTableRowsInserted(mRows.size() - 1, mRows.size() - 1);
    }

    public void deleteRow(int index)
    {
        mRows.remove(index);
        // The row is removed first, then the event is fired with its old index.
        fireTableRowsDeleted(index, index);
    }

    /** @return The index of the row, or -1. */
    public int indexOf(Object row)
    {
        // Matches by the row's equals.
        return mRows.indexOf(row);
    }
}
