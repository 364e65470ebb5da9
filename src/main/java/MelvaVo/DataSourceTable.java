/*
 * Shows the profiles of a ProfileDataSource in a Swing table backed by a DataSourceTableModel, and
 * keeps the table's preferred scrollable viewport sized to its content. Every public operation
 * casts getModel() to that model and hands row lookup, selection and listing to it. Selecting or
 * resetting one data source finds its row with findRow and throws IllegalArgumentException when
 * there is none. Each model change triggers updatePreferredViewportSize, which measures prepared
 * renderer components, writes the row heights and column widths back into the table, and sums them
 * into the viewport size.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Table.GenericTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DataSourceTable extends JTable
{
    public static final int FIRST_COLUMN = 0;
    private CheckboxCellMouseHandler mouseHandler = new CheckboxCellMouseHandler();
    private EventListener dataChangeListener;

    public DataSourceTable(ProfileDataSource dataModel)
    {
        super();
        // The table passes itself and the profile list to its model; the methods below cast
        // getModel() to DataSourceTableModel, so a model of another type would make them throw
        // ClassCastException.
        setModel(new DataSourceTableModel(this, dataModel.getProfiles()));
        // Standard JTable client property: when focus leaves the table during an edit, the edit is
        // stopped instead of being left open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Set after setModel, so the renderer goes on column 0 of the newly installed model.
        getColumnModel().getColumn(FIRST_COLUMN).setCellRenderer(new GenericTableCellRenderer());
        addMouseListener(mouseHandler);
        // Sizes the viewport once up front; later sizing runs from tableChanged.
        updatePreferredViewportSize();

        // The listener gets this table and the source model, is kept in a field, and is registered
        // with the shared dispatcher for DataSourceRegistryEvent only.
        dataChangeListener = new ModelEventListener(this, dataModel);
        ExceptionDispatcher.getInstance().addListener(DataSourceRegistryEvent.class, dataChangeListener);
    }

    /**
     * Runs on every model event after JTable has updated itself, so the measurement in
     * updatePreferredViewportSize sees the new rows.
     */
    public void tableChanged(TableModelEvent e)
    {
        super.tableChanged(e);
        updatePreferredViewportSize();
    }

    /**
     * The cell value decides: a value implementing EditableCellSource supplies its own editor, and
     * any other value falls back to JTable's usual lookup.
     */
    public TableCellEditor getCellEditor(int row, int column)
    {
        if (getValueAt(row, column) instanceof EditableCellSource)
        {
            return ((EditableCellSource) getValueAt(row, column)).getCellEditor();
        }
        else
        {
            return super.getCellEditor(row, column);
        }
    }

    public void updateUI()
    {
        super.updateUI();

        // Installs a plain BasicTableUI that paints the table with a default JPanel's background
        // and gives the grid that same color, so grid lines blend into the background.
        setUI(new BasicTableUI()
        {
            @Override
            public void installUI(JComponent c)
            {
                super.installUI(c);

                JTable table = ((JTable) c);
                table.setBackground(new JPanel().getBackground());
                table.setGridColor(table.getBackground());
            }
        });

        // Gives every column present at this moment a new GenericTableCellRenderer; columns
        // created later keep whatever renderer they get.
        Enumeration enumeration = getColumnModel().getColumns();
        while (enumeration.hasMoreElements())
        {
            ((TableColumn) enumeration.nextElement()).setCellRenderer(new GenericTableCellRenderer());
        }

        TableCellRendererEditor.refreshUi();
    }

    public List getSelectedDataSources()
    {
        return ((DataSourceTableModel) getModel()).getSelectedDataSources();
    }

    /**
     * Builds a new list with one ViewerKey per checked row, taken from that row's image set and
     * series, and returns it empty when nothing is checked. Each element of getCheckedRows must be
     * a DataSourceCellRenderer or the cast fails.
     */
    public List getSelectionSummaries()
    {
        List selectionSummaries = new ArrayList();
        for (Iterator iter = ((DataSourceTableModel) getModel()).getCheckedRows().iterator(); iter.hasNext();)
        {
            DataSourceCellRenderer row = (DataSourceCellRenderer) iter.next();
            selectionSummaries.add(new ViewerKey(row.getImageSet(), row.getSeries()));
        }
        return selectionSummaries;
    }

    /** Every data source of the table, checked or not. */
    public List getDataSources()
    {
        return ((DataSourceTableModel) getModel()).getSelectedDataSources();
    }

    public List getSortedRows()
    {
        return ((DataSourceTableModel) getModel()).getDataSources();
    }

    public void applyFilter(ItemListenerSource filter)
    {
        ((DataSourceTableModel) getModel()).addRowListener(filter);
    }

    public void addDataSource(SeriesLocator imageSet)
    {
        ((DataSourceTableModel) getModel()).addDataSourceRow(imageSet);
    }

    /**
     * Applies setSelected to each SeriesLocator in the model's getSelectedDataSources list. Each
     * call repeats the findRow lookup and repaints only if that row's state actually changes.
     */
    public void setAllSelected(boolean selected)
    {
        for (Iterator iter = ((DataSourceTableModel) getModel()).getSelectedDataSources().iterator(); iter.hasNext();)
        {
            SeriesLocator imageSet = (SeriesLocator) iter.next();
            setSelected(selected, imageSet);
        }
    }

    public void setSelected(boolean selected, SeriesLocator imageSet)
    {
        DataSourceCellRenderer row = ((DataSourceTableModel) getModel()).findRow(imageSet);
        if (row == null)
        {
            throw new IllegalArgumentException("DataSource " + imageSet.getName() + " cannot be found in the table."
                    + " Cannot select it");
        }
        // The row is already in the requested state, so the method returns without repainting.
        if (row.isSelected() == selected)
        {
            return;
        }
        row.setSelected(selected);
        repaint();
    }

    public void resetAllFilters()
    {
        for (Iterator iter = ((DataSourceTableModel) getModel()).getSelectedDataSources().iterator(); iter.hasNext();)
        {
            SeriesLocator imageSet = (SeriesLocator) iter.next();
            resetFilter(imageSet);
        }
    }

    /**
     * Calls refreshSeries on the matching row; unlike setSelected, it does not repaint afterwards.
     */
    public void resetFilter(SeriesLocator imageSet)
    {
        DataSourceCellRenderer row = ((DataSourceTableModel) getModel()).findRow(imageSet);
        if (row == null)
        {
            throw new IllegalArgumentException("DataSource " + imageSet.getName() + " cannot be found in the table."
                    + " Cannot reset its filter");
        }
        row.refreshSeries();
    }

    /**
     * Returns the tallest prepared renderer plus the margin on both sides, never less than the
     * table-wide getRowHeight(). Example: a default of 16, renderers preferring 14 and 20, and a
     * margin of 2 give max(16, 18, 24) = 24. Cells with no renderer or no component are skipped.
     */
    public int calculateRowHeight(int row, int margin)
    {
        int height = getRowHeight();

        for (int column = 0, max = getColumnCount(); column < max; column++)
        {
            TableCellRenderer renderer = getCellRenderer(row, column);
            if (renderer == null)
            {
                continue;
            }
            Component comp = prepareRenderer(renderer, row, column);

            if (comp == null)
            {
                continue;
            }
            // Validates the component so its preferred size reflects a current layout of its
            // children before it is read.
            comp.validate();

            height = Math.max(height, comp.getPreferredSize().height + 2 * margin);
        }

        return height;
    }

    /**
     * Uses the same scheme for one column over all rows, starting from the column's current width,
     * so the result never shrinks it. Example: a width of 75, renderers preferring 60 and 90, and
     * a margin of 1 give max(75, 62, 92) = 92.
     */
    public int calculateColumnWidth(int column, int margin)
    {
        int width = getColumnModel().getColumn(column).getWidth();

        for (int row = 0, max = getRowCount(); row < max; row++)
        {
            TableCellRenderer renderer = getCellRenderer(row, column);
            if (renderer == null)
            {
                continue;
            }
            Component comp = prepareRenderer(renderer, row, column);
            if (comp == null)
            {
                continue;
            }

            width = Math.max(width, comp.getPreferredSize().width + 2 * margin);
        }

        return width;
    }

    /**
     * Both fit methods change row heights and preferred column widths as a side effect as well as
     * measuring them. The summed height gets 5 extra pixels before it becomes the preferred
     * viewport size. The work is handed to EventQueueUtilities.invokeNowOrLater.
     */
    public void updatePreferredViewportSize()
    {
        EventQueueUtilities.invokeNowOrLater(new Runnable()
        {
            public void run()
            {
                int height = DataSourceTable.getPreferredHeight(DataSourceTable.this) + 5;
                int width = DataSourceTable.getPreferredWidth(DataSourceTable.this);
                Dimension dim = new Dimension(width, height);
                setPreferredScrollableViewportSize(dim);
            }
        });
    }

    public void setSortColumn(int i)
    {
        ((DataSourceTableModel) getModel()).removeRow(i);
    }

    /**
     * Sets the preferred width of each column to best accommodate the full contents of that column. Returns the sum
     * of the widths, in pixels, of all the columns.
     */
    private int fitColumnWidths()
    {
        int tableWidth = 0;
        for (int column = 0; column < getColumnCount(); column++)
        {
            // A margin of 1 adds two pixels to each measured width.
            int width = calculateColumnWidth(column, 1);
            getColumnModel().getColumn(column).setPreferredWidth(width);

            tableWidth += width;
        }
        return tableWidth;
    }

    /**
     * Determines the preferred height for each row based on the cell with the highest preferred height, and then sets
     * that for the height value for the entire row. Returns the table height as the sum of each row's preferred
     * height.
     */
    private int fitRowHeights()
    {
        int tableHeight = 0;
        for (int row = 0; row < getRowCount(); row++)
        {
            // With a margin of 0, each row is exactly as tall as its tallest cell, but never below
            // the default row height.
            int height = calculateRowHeight(row, 0/* border */);

            // JTable.setRowHeight(row, height) resizes and repaints the table, so it is skipped
            // when the height is already right.
            if (getRowHeight(row) != height)
            {
                setRowHeight(row, height);
            }

            tableHeight += height;
        }
        return tableHeight;
    }

    /**
     * Static entry point used by updatePreferredViewportSize; it applies the row heights as well
     * as returning their sum.
     */
    public static int getPreferredHeight(DataSourceTable t)
    {
        return t.fitRowHeights();
    }

    public static int getPreferredWidth(DataSourceTable t)
    {
        return t.fitColumnWidths();
    }
}
