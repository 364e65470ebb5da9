/*
 * Paints a warning background on the due-in cell of rows whose due-in value reports being almost
 * overdue. The colour is read again from the theme whenever updateColors runs.
 */
package com.syrobex.rwl.todo.table;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.rwl.util.DueInObject;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class AlmostDueHighlighter extends DynamicColorHighlighter {

	public AlmostDueHighlighter(final int dueInIndex) {
		// updateColors is called right after super, so the background comes from the current theme
		// as soon as the highlighter exists.
		super(dueInPredicate(dueInIndex));
		updateColors();
	}

	@Override
	public void updateColors() {
		setBackground(ColoredMetalTheme.getDueInWarningColumnColor());
	}

	private static HighlightPredicate dueInPredicate(final int dueInColumndIndex) {
		return new HighlightPredicate() {
			@Override
			public boolean isHighlighted(final Component component, final ComponentAdapter adapter) {
				// Converts the view column to a model column, so the check still finds the due-in
				// column after columns are moved.
				final int modelIndex = adapter.viewToModel(adapter.column);
				final DueInObject dueObject = (DueInObject) adapter.getValue(dueInColumndIndex);
				// Rows without a due-in value are never highlighted.
				if (dueObject == null) {
					return false;
				}
				if (modelIndex == dueInColumndIndex && dueObject.isAlmostOverdue()) {
					return true;
				}
				return false;
			}
		};
	}
}
