/*
 * Renders rows in italics with a theme foreground color when their order could not be dictated by
 * the current user. A predicate maps each rendered view row to its model order and asks
 * WorklistOrderUtils.couldBeDictatable, using the given username and local state tracker.
 */
package com.syrobex.rwl.todo.table;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class NonDictatableHighlighter extends DynamicColorHighlighter {
	
	public NonDictatableHighlighter(String currentUsername, LocalOrderStateTracker localStateTracker) {
		super(createPredicate(currentUsername, localStateTracker));		
		// Sets the initial color, because the superclass constructor only receives the predicate.
		updateColors();
	}
	
	@Override
	public Component doHighlight(Component c, ComponentAdapter adapter) {
		Font font = c.getFont();
        // Sets the italic font on the renderer component before the color is applied. SwingX calls
        // doHighlight only for cells that the predicate accepts.
        c.setFont(font.deriveFont(Font.ITALIC));
		return super.doHighlight(c, adapter);
	}
	
	@Override
	public void updateColors() {
		setForeground(ColoredMetalTheme.getNonDictatableHighlighterColor());
	}
	
	private static HighlightPredicate createPredicate(final String currentUsername, final LocalOrderStateTracker localStateTracker) {
		return new HighlightPredicate() {
			
			@Override
			public boolean isHighlighted(Component c, ComponentAdapter adapter) {
				TodoTable table = (TodoTable) adapter.getComponent();
				TodoTableModel model = table.getModel();
				// The view row differs from the model row once the table is sorted or filtered, so
				// the order must be looked up by model index.
				int modelRow = table.convertRowIndexToModel(adapter.row);
					
				WorklistOrder order = model.getWorklistOrder(modelRow);
				
				// Negated, so rows whose orders could be dictated stay unhighlighted.
				return !WorklistOrderUtils.couldBeDictatable(order, localStateTracker, currentUsername);
			}
		};
	}

	
}
