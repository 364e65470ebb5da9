/*
 * Renders a boolean table cell as a centered icon with no text: the shared scope icon when the
 * value is true and an empty cell when it is false.
 */
package com.syrobex.lib.desktoputilities.table.renderers;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ScopeColumnRenderer implements TableCellRenderer {

  private static final int ICON_HEIGHT = 16;
  private static final int ICON_WIDTH = 16;
  /**
   * Loaded once at 16 by 16 pixels and shared by every instance and every cell.
   */
  private static final ImageIcon PUBLIC_ICON =
      DesktopUtilitiesGuiCache.loadImage("users2.png", ICON_WIDTH, ICON_HEIGHT);

  private DefaultTableCellRenderer mRenderer = new DefaultTableCellRenderer();

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    // Delegating first lets the default renderer apply this cell's selection colours and focus
    // border; the text it derives from the value is then cleared so only the icon shows.
    mRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    mRenderer.setText("");
    mRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    boolean booleanValue = (Boolean) value;
    mRenderer.setIcon(booleanValue ? PUBLIC_ICON : null);
    return mRenderer;
  }
}
