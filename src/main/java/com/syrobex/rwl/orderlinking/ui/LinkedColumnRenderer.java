/*
 * Draws the linked column of the order linking table. The row whose order the generic model
 * reports as leading gets a centred star icon, and every other row gets a centred checkbox showing
 * the cell's Boolean value. One label and one checkbox are built once and handed back for every
 * cell, so each call sets their alignment, state and colors again.
 */
package com.syrobex.rwl.orderlinking.ui;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

// Renders the linked column: a star icon for the leading order, a checkbox for the other orders.
public class LinkedColumnRenderer implements TableCellRenderer {

   private final JLabel mStarIconLabel;
   private final JCheckBox mCheckBox;

   public LinkedColumnRenderer() {
      mCheckBox = new JCheckBox();
      mStarIconLabel = new JLabel(GuiCache.loadImage("tab-current.png"));
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column) {
      OrderLinkingTable orderLinkingTable = (OrderLinkingTable) table;
      if (isLeadingOrder(orderLinkingTable, row)) {
         return renderStarIcon(isSelected, orderLinkingTable);
      }

      // The value is unboxed to a boolean, so a null cell value would throw a
      // NullPointerException.
      return renderCheckbox((Boolean) value, isSelected, orderLinkingTable);
   }

   private boolean isLeadingOrder(OrderLinkingTable orderLinkingTable, int row) {
      // The view row is converted to a model row first, so sorting or filtering the table does not
      // pick the wrong order.
      WorklistOrder order = ((OrderLinkingTableModel) orderLinkingTable.getModel()).getRow(
            orderLinkingTable.convertRowIndexToModel(row)).getOrder();
      return ((OrderLinkingGenericModel) ((OrderLinkingTableModel) orderLinkingTable.getModel()).getModel()).isLeadingOrder(order);
   }

   private JComponent renderCheckbox(boolean isLinked, boolean isSelected, OrderLinkingTable orderLinkingTable) {
      mCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
      mCheckBox.getModel().setSelected(isLinked);
      GuiUtilities.setCellColors(mCheckBox, orderLinkingTable, isSelected);
      return mCheckBox;
   }

   private JComponent renderStarIcon(boolean isSelected, JTable orderLinkingTable) {
      mStarIconLabel.setOpaque(true);
      mStarIconLabel.setHorizontalAlignment(SwingConstants.CENTER);

      GuiUtilities.setCellColors(mStarIconLabel, orderLinkingTable, isSelected);
      return mStarIconLabel;
   }

}
