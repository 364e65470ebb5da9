/*
 * Renders an impression-state cell as a centred icon with the state's description as tooltip and
 * no text.
 */
package com.syrobex.rwl.todo.table.renderers;

import com.syrobex.rwl.util.ImpressionState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class ImpressionCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, 
    					boolean isSelected, boolean hasFocus, int row, int column) {
    
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	// Clears the text the super call derived from the value, since only the icon should show.
    	setText(""); //$NON-NLS-1$
    	setHorizontalAlignment(SwingConstants.CENTER);
    	// The value must be an ImpressionState. Text, alignment, icon and tooltip are set on every
    	// call because one renderer component is reused for each cell.
    	ImpressionState state = (ImpressionState)value;
    	setIcon(state.getIcon());
    	setToolTipText(state.getDescription());
    	return this;
    }
}
