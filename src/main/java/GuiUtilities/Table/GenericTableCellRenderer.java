package GuiUtilities.Table;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders any value: a value that is itself a renderer (a row of a data source table) renders
 * itself; others as text: dates in the locale's medium format, nothing for null, others by their
 * toString.
 */
public class GenericTableCellRenderer extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        if (value instanceof TableCellRenderer)
        {
            // The value renders itself. It receives itself as the value argument, and this
            // renderer's label is not used.
            return ((TableCellRenderer) value).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    protected void setValue(Object value)
    {
        if (value instanceof Calendar)
        {
            // A Calendar is shown as its Date, in the default locale's medium date and time
            // format.
            value = ((Calendar) value).getTime();
        }
        setText(value == null ? "" : value instanceof Date ? DateFormat.getDateTimeInstance().format((Date) value) : value.toString());
    }
}
