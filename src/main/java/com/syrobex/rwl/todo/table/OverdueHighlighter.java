/*
 * Colors the background of the due-in cell when the value in that row's due-in column reports
 * itself as overdue. The predicate reads that column for every cell but matches only the cell in
 * that column, and updateColors takes the color from the current theme.
 */
package com.syrobex.rwl.todo.table;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.rwl.util.DueInObject;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class OverdueHighlighter extends DynamicColorHighlighter {
    public OverdueHighlighter(int dueInColumnIndex) {
        super(dueInPredicate(dueInColumnIndex));
        // Sets the initial background, which the superclass constructor does not do.
        updateColors();
    }
    
    @Override
    public void updateColors() {
    	setBackground(ColoredMetalTheme.getDueInOverdueColumnColor());
    }
    
    private static HighlightPredicate dueInPredicate(final int dueInColumnIndex) {
        return new HighlightPredicate() {
            public boolean isHighlighted(Component component, ComponentAdapter adapter) {
                // Converts the rendered view column to its model index, since dueInColumnIndex is
                // compared as a model index.
                int column = adapter.viewToModel(adapter.column);
                // Reads the row's due-in value whichever cell is being rendered, so it must be a
                // DueInObject or null.
                DueInObject properties = (DueInObject) adapter.getValue(dueInColumnIndex);
                
                if (properties == null) {
                    return false;
                }
                
                // Only the due-in cell itself is colored, even though every cell in an overdue row
                // passes the null check.
                if (column == dueInColumnIndex && properties.isOverdue()) {
                    return true;
                }
                
                return false;
            }
        };
    }
}
