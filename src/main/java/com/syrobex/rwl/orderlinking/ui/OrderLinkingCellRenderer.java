/*
 * Renders the text cells of the order linking table. The superclass fills in text and colors,
 * study date cells get their Date reformatted, and any row whose order the generic model reports
 * as leading is drawn in bold.
 */
package com.syrobex.rwl.orderlinking.ui;

import com.syrobex.lib.desktoputilities.util.DateFormatter;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Text cell renderer of the order linking table; formats study dates and shows the leading order in bold.
 */
public class OrderLinkingCellRenderer extends DefaultTableCellRenderer {

   /**
    * Static, so the bold font is derived once from the first renderer's font and shared by every
    * instance.
    */
   private static Font mBoldFont;

   @Override
   public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus,
         int row, int column) {
      // The superclass call resets the font to the table's font on each call, so bold set for a
      // leading row does not carry over to later cells.
      super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);

      OrderLinkingTable orderLinkingTable = (OrderLinkingTable) jTable;

      Object columnIdentifier = ((OrderLinkingTableModel) orderLinkingTable.getModel()).getColumnIdentifier(orderLinkingTable.convertColumnIndexToModel(column));
      if (columnIdentifier == OrderLinkingTableStructureOrderLinkingTableColumn.STUDY_DATE) {
         renderDate((Date) value);
      }
      OrderLinkingGenericModel.OrderLinkingRow orderLinkingRow = ((OrderLinkingTableModel) orderLinkingTable.getModel()).getRow(orderLinkingTable.convertRowIndexToModel(row));

      if (((OrderLinkingGenericModel) ((OrderLinkingTableModel) orderLinkingTable.getModel()).getModel()).isLeadingOrder(orderLinkingRow.getOrder())) {
         renderLeadingOrder();
      }

      return this;
   }

   private void renderLeadingOrder() {
      if (mBoldFont == null) {
         mBoldFont = getFont().deriveFont(Font.BOLD);
      }
      setFont(mBoldFont);
   }

   private void renderDate(Date value) {
      if (value != null) {
         setText(DateFormatter.formatDateInColumns(value));
      }
   }
}
