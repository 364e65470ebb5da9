/*
 * Renders SwingX column headers with their text aligned to the top, and clears the sort icon on
 * any header whose column is not the primary sort key. The superclass builds the component first;
 * tweakSortIcon then asks getPrimarySortOrder, which reads only the first key from the table's
 * sort controller.
 */
package com.syrobex.lib.guiutilities.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.JTableHeader;

import org.jdesktop.swingx.border.IconBorder;
import org.jdesktop.swingx.decorator.SortKey;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.table.ColumnHeaderRenderer;

public class EnhancedColumnHeaderRenderer extends ColumnHeaderRenderer {

    public EnhancedColumnHeaderRenderer(JTableHeader header) {
        super(header);
        setVerticalAlignment(SwingUtilities.TOP);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Both casts assume the renderer sits on an EnhancedJXTable and that the superclass
        // returns a JComponent; otherwise this throws ClassCastException.
        tweakSortIcon((EnhancedJXTable) table, (JComponent) component, column);
        return component;
    }

    private static void tweakSortIcon(EnhancedJXTable table, JComponent component, int column) {
        Border border = component.getBorder();
        // The icon is cleared only when the border is a CompoundBorder with an IconBorder inside;
        // other border shapes are left untouched.
        if (SortOrder.UNSORTED == getPrimarySortOrder(table, column) && border instanceof CompoundBorder) {
            CompoundBorder compoundBorder = (CompoundBorder) border;
            if (compoundBorder.getInsideBorder() instanceof IconBorder) {
                ((IconBorder) compoundBorder.getInsideBorder()).setIcon(null);
            }
        }
    }
    
    public static SortOrder getPrimarySortOrder(EnhancedJXTable table, int column) {
        List/*<SortKey>*/ keys = table.getSortController().getSortKeys();
        if (keys.isEmpty()) {
            return SortOrder.UNSORTED;
        }
        SortKey key = (SortKey) keys.get(0);
        // The key holds a model index, so the view index is converted first: model column 3 shown
        // at view 0 matches a key on column 3.
        if (key.getColumn() != table.convertColumnIndexToModel(column)) {
            return SortOrder.UNSORTED;
        }

        return key.getSortOrder();
    }
}
