package GuiUtilities.Table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table shown through a {@link TableSorter}: a click on a column header sorts by that column,
 * ascending, then descending, then unsorted.
 */
public class SortableTable extends JTable
{
    public SortableTable(TableModel model)
    {
        super(new TableSorter(model));
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The view column is mapped to the model column, so sorting follows moved columns.
                // A click outside any column gives -1 and is ignored.
                int column = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
                if (column >= 0 && getModel() instanceof TableSorter)
                {
                    TableSorter sorter = (TableSorter) getModel();
                    int status = sorter.getSortingStatus(column);
                    sorter.setSortingStatus(column, status == TableSorter.NOT_SORTED ? TableSorter.ASCENDING
                        : status == TableSorter.ASCENDING ? TableSorter.DESCENDING : TableSorter.NOT_SORTED);
                }
            }
        });
    }

    /** Shows the model through a sorter of its own. */
    @Override
    public void setModel(TableModel model)
    {
        // A TableSorter passed in is used as is and anything else is wrapped, so getModel is
        // always a TableSorter.
        super.setModel(model instanceof TableSorter ? model : new TableSorter(model));
    }

    /** @return The rows of the underlying model that are selected. */
    public int[] getSelectedUnderlyingModelRows()
    {
        int[] rows = getSelectedRows();
        TableSorter sorter = (TableSorter) getModel();
        for (int i = 0; i < rows.length; i++)
        {
            // View rows are converted to model rows in place. getSelectedRows returns a new array,
            // so the table's selection is untouched.
            rows[i] = sorter.modelIndex(rows[i]);
        }
        return rows;
    }
}
