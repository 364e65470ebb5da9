/*
 * Renders a WorkflowTranscriptionState cell as a centred icon with no text, taking both the icon
 * and the tooltip description from the state itself.
 */
package com.syrobex.twl.table.renderers;

import com.syrobex.twl.table.icon.WorkflowTranscriptionState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class WorkflowTranscriptionStateRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Applies the selection and focus styling first; the value's text is then cleared so only
        // the icon shows.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText("");
        setHorizontalAlignment(SwingConstants.CENTER);

        // The cell value must be a non-null WorkflowTranscriptionState, or the cast or the
        // getDescription call throws.
        WorkflowTranscriptionState state = (WorkflowTranscriptionState) value;
        setToolTipText(state.getDescription());
        setIcon(state.getIcon());
        return this;
    }

}
