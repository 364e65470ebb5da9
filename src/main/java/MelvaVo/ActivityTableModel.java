/*
 * Swing table model that shows queued transfer tasks, one task per row, in a fixed set of seven
 * columns. Each column is an ElementExtractor constant that supplies the value class, the header
 * label, a width tag and the cell value for a task. The static columns list fixes the display
 * order. getValueAt casts the row to QueuedTransferTask and hands it to that column's extractor.
 * Callers replace the whole row list with setRows and signal one task's change with updateRow,
 * which repaints only that row.
 */
package MelvaVo;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.ObservableDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ActivityTableModel extends AbstractTableModel
{
    /**
     * Starts as the shared empty list, so the row count is 0 before the first setRows; setRows
     * swaps in a fresh ArrayList rather than changing this one.
     */
    private List rows = Collections.EMPTY_LIST;

    private static final ElementExtractor typeColumn = 
        new ElementExtractor(String.class, "Type", 20)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                return task.getResultSink().getActionName();
            }

            
        };

    private static final ElementExtractor activityColumn =
        new ElementExtractor(String.class, "Activity", 15)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                return task.getDescription();
            }
            
        };
        
    private static final ElementExtractor progressColumn = 
        new ElementExtractor(RankedValue.class, "Progress", 100)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                String message = task.getStatusText();
                boolean indeterminate = task.isIndeterminate();
                // A cancelled task's status text becomes "Cancelled" and the task is forced to
                // determinate, so the third RankedValue argument, true when progress is
                // determinate, becomes true.
                if (task.getResult() == TaskState.cancelled)
                {
                    message = "Cancelled";
                    indeterminate = false;
                }
                
                return new RankedValue(message, task.getProgress(),
                    !indeterminate);
            }
            
        };
        
    private static final ElementExtractor messageColumn =
        new ElementExtractor(String.class, "Message", 250)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                // The task's message is its title (the meter's setTitle, TaskProperty.MESSAGE).
                return task.getDescription();
            }
            
        };
        
    private static final ElementExtractor lastActiveColumn =
        new ElementExtractor(Date.class, "Last Active", 75)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                // The meter's setValue stores the last active time as the end time (LAST_ACTIVE_TIME).
                return new Date(task.getEndTime());
            }
            
        };
        
    private static final ElementExtractor startedColumn =
        new ElementExtractor(Date.class, "Started", 75)
        {

            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                return new Date(task.getStartTime());
            }
            
        };
        
    private static final ElementExtractor aeTitleColumn =
        new ElementExtractor(String.class, "AE Title", 50)
        {
            @Override
            public Object extractValue(QueuedTransferTask task)
            {
                // The data model throws for a property never set, so it is asked only for one it has.
                ModelProperty title = QueueManagerWindow.titleProperty.getModelProperty();
                ObservableDataModel model = task.getDataModel();
                Object value = model.getProperties().contains(title) ? model.getProperty(title) : null;
                // A property that is present but null also shows as "-".
                if (value == null)
                {
                    return "-";
                }
                else
                {
                    return value;
                }
            }
        };

    /**
     * The array order, not the declaration order above, sets the column indexes used by
     * getColumnName, getColumnClass, getValueAt and getColumnWidths, so Activity is column 0 and
     * Type is column 1.
     */
    private static final List columns =
        Collections.unmodifiableList(Arrays.asList
            (new ElementExtractor[]
             {
                ActivityTableModel.activityColumn,
                ActivityTableModel.typeColumn,
                ActivityTableModel.progressColumn,
                ActivityTableModel.messageColumn,
                ActivityTableModel.aeTitleColumn,
                ActivityTableModel.lastActiveColumn,
                ActivityTableModel.startedColumn,
             }));

    /**
     * Returns the tasks at the given model row indexes, in the order given; a repeated index
     * repeats its task, and an index outside 0 to getRowCount()-1 throws from List.get.
     */
    public List getRowsAt(int[] indexes)
    {
        List list = new ArrayList ();
        for (int i = 0; i < indexes.length; i++)
        {
            list.add(rows.get(indexes[i]));
        }

        return list;
    }

    /**
     * Reads each extractor's tag as its width, in column order, so the result is {15, 20, 100,
     * 250, 50, 75, 75}.
     */
    public int[] getColumnWidths()
    {
        int[] widths =  new int[columns.size()];
        int i = 0;
        for (Iterator iter = columns.iterator(); iter.hasNext();)
        {
            ElementExtractor column = (ElementExtractor) iter.next();
            widths[i++] = column.getTag();
        }
        
        return widths;
    }
    
    @Override
    public String getColumnName(int column)
    {
        return ((ElementExtractor) columns.get(column)).getLabel();
    }

    @Override
    public Class getColumnClass(int column)
    {
        return ((ElementExtractor) columns.get(column)).getValueClass();
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    public Object getRow(int index)
    {
        return rows.get(index);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows must be QueuedTransferTask instances; setRows accepts any list, and another element
        // type throws a ClassCastException here.
        QueuedTransferTask task = (QueuedTransferTask) rows.get(rowIndex);
        return ((ElementExtractor) columns.get(columnIndex)).extractValue(task);
    }

    public void updateRow(QueuedTransferTask row)
    {
        // List.indexOf matches by equals; a task that isn't in the list only logs a warning and
        // fires no event.
        int rowIndex = rows.indexOf(row);
        if(rowIndex == -1)
        {
            Log.warning("A status has been updated that wasn't in "+
                "the the list!");
        }
        else
        {
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    public void setRows(List newRows)
    {
        // Copies the caller's list so later changes to it don't reach the table;
        // fireTableDataChanged then makes listeners reread every row.
        rows = new ArrayList (newRows);
        fireTableDataChanged();
    }
    
    public List getRows()
    {
        // Returns a copy, so changing the result leaves the model's rows untouched.
        return new ArrayList (rows);
    }
}
