/*
 * Renders list entries for result findings. Strings show as plain text, a JSeparator is returned
 * as-is so it draws as a divider, and a ResultFinding shows its English label, with its default
 * level's English label as the tooltip.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultFieldLabel;
import com.syrobex.datamodels.reportworkflow.ResultFinding;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;

public class ResultFindingCellRenderer extends DefaultListCellRenderer {

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean inSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, inSelected, cellHasFocus);
      // A disabled list gets only the default rendering: the text comes from the value's toString,
      // and the tooltip is not reset.
      if (!list.isEnabled()) {
         return this;
      }
      // One renderer instance paints every cell, so the tooltip is cleared here. Without this, a
      // string cell would keep the tooltip left by an earlier finding cell.
      setToolTipText("");
      if (value instanceof String) {
         setText(value.toString());
      } else if (value instanceof JSeparator) {
         return (JSeparator)value;
      } else if (value instanceof ResultFinding) {
         ResultFinding vResultFinding = (ResultFinding)value;
         setText(vResultFinding.getLabel(ResultFieldLabel.Language.ENGLISH).getText());
         setToolTipText(vResultFinding.getDefaultLevel().getLabel(ResultFieldLabel.Language.ENGLISH).getText());
      }
      return this;
   }
}
