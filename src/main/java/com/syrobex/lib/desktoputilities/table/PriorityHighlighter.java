/*
 * Highlights cells in one priority column whose value equals a given property key, using
 * foreground and background colors from two color providers. The predicate is fixed at
 * construction. The colors are read from the providers in updateColors, which the constructor
 * calls once.
 */
package com.syrobex.lib.desktoputilities.table;

import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.color.ColorProvider;
import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;

import java.awt.Component;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class PriorityHighlighter extends DynamicColorHighlighter {
	private final ColorProvider mBackgroundColorProvider;
	private final ColorProvider mForegroundColorProvider;

	public PriorityHighlighter(final int priorityColumn, final WorklistPropertyKey priorityKey, final ColorProvider foregroundColorProvider,
			final ColorProvider backgroundColorProvider) {
		super(priorityPredicate(priorityColumn, priorityKey));

		// Checked here because updateColors, called below, reads from both providers.
		if (backgroundColorProvider == null || foregroundColorProvider == null) {
			throw new NullPointerException("Color providers must not be null!");
		}
		mBackgroundColorProvider = backgroundColorProvider;
		mForegroundColorProvider = foregroundColorProvider;
		updateColors();
	}

	private static HighlightPredicate priorityPredicate(final int column, final WorklistPropertyKey property) {
		return new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter) {
				// The view column is mapped to its model index, so the match still holds after the
				// user reorders columns. A cell whose value differs from the key, or is null, is
				// not highlighted.
				int columnModelIndex = adapter.viewToModel(adapter.column);
				if (columnModelIndex == column) {
					return property.equals(adapter.getValue(column));
				}
				return false;
			}
		};
	}

	@Override
	public void updateColors() {
		setBackground(mBackgroundColorProvider.getColor());
		setForeground(mForegroundColorProvider.getColor());
	}
}
