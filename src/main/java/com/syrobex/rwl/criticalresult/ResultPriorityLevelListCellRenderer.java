/*
 * Renders priority levels in a list, passing ResultPriorityLevel values to CriticalResultUtilities
 * and showing strings as plain text. The renderer remembers the first foreground colour ever set
 * on it and keeps returning that colour from getForeground, whatever later calls pass.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ResultPriorityLevelListCellRenderer extends DefaultListCellRenderer {

   private Color mForegroundColour = null;

   /**
    * Only the first non-null colour is kept. Later calls still reach the superclass, but
    * getForeground keeps reporting the colour kept here.
    */
   @Override
   public void setForeground(Color fg) {
      super.setForeground(fg);
      if (mForegroundColour == null) {
         mForegroundColour = fg;
      }
   }

   @Override
   public Color getForeground() {
      if (mForegroundColour != null) {
         return mForegroundColour;
      } else {
         return super.getForeground();
      }
   }

   @Override
   public Component getListCellRendererComponent(final JList inList, final Object inValue, final int inIndex, final boolean inIsSelected, final boolean inCellHasFocus) {
      super.getListCellRendererComponent(inList, inValue, inIndex, inIsSelected, inCellHasFocus);
      // One renderer instance serves every cell, so text, tooltip and icon are cleared before each
      // use. Without this, values from the previous cell would leak into this one.
      setText("");
      setToolTipText("");
      setIcon(null);
      if (!inList.isEnabled()) {
         return this;
      }
      if (inValue instanceof String) {
         setText(inValue.toString());
         setToolTipText(inValue.toString());
      } else {
         // Any value that is not a String must be a ResultPriorityLevel, or the cast throws
         // ClassCastException. The component returned by the utility is used as the cell.
         return CriticalResultUtilities.setPriorityLevelUIComponent(this, (ResultPriorityLevel)inValue);
      }
      return this;
   }
}
