/*
 * Shows a Date cell as text formatted by DateFormatter.formatDateInColumns and a null cell as
 * blank, keeping the default renderer's colours.
 */
package com.syrobex.lib.desktoputilities.table.renderers;

import com.syrobex.lib.desktoputilities.util.DateFormatter;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class StudyDateCellRenderer extends DefaultTableCellRenderer {

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    // Called first so the superclass sets selection colours and the focus border; the text it sets
    // from the value is then replaced below.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value == null) {
      setText("");
    } else {
      // Non-null values must be Date instances for this cast.
      setText(DateFormatter.formatDateInColumns((Date) value));
    }

    return this;
  }
}
