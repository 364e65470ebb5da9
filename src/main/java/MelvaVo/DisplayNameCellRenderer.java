package MelvaVo;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell value by its display name.
 */

public class DisplayNameCellRenderer extends DefaultTableCellRenderer
{
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The super call sets colours, border and default text; a null value keeps that text.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value == null) {
      return this;
    }

    // Every non-null cell value must be a SortableRosterEntry, or this throws ClassCastException.
    setText(((SortableRosterEntry) value).getDisplayName());

    return this;
  }
}
