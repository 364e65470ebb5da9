package GuiUtilities.Table;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders any value as text: dates in the locale's medium format, nothing for null, others by
 * their toString.
 */
public class GenericTableCellRenderer extends DefaultTableCellRenderer
{
    @Override
    protected void setValue(Object value)
    {
        if (value instanceof Calendar)
        {
            value = ((Calendar) value).getTime();
        }
        setText(value == null ? "" : value instanceof Date ? DateFormat.getDateTimeInstance().format((Date) value) : value.toString());
    }
}
