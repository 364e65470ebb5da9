/*
 * Shows rows whose worklist item could not be transcribed by the given user in italics, with a
 * foreground colour taken from the theme. The predicate, built once at construction, maps the
 * adapter's view row to a model row on the ToTranscribeTable. It then asks the item utilities
 * about transcribability, using the tracker and the username. doHighlight makes the font italic
 * before the base class applies the colour, and updateColors reads the colour from the theme
 * again.
 */
package com.syrobex.twl.table;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.guiutilities.table.highlighters.DynamicColorHighlighter;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

import java.awt.Component;
import java.awt.Font;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class NonDictatableHighlighter extends DynamicColorHighlighter {

	public NonDictatableHighlighter(final String username, final LocalTranscriptionStateTracker localStateTracker) {
		super(createPredicate(username, localStateTracker));
		// Called here so the foreground holds the current theme colour before the first paint. In
		// this class the colour is read from the theme only when updateColors runs.
		updateColors();
	}

	@Override
	public Component doHighlight(final Component component, final ComponentAdapter adapter) {
		final Font decoratedFont = component.getFont().deriveFont(Font.ITALIC);
		component.setFont(decoratedFont);
		return super.doHighlight(component, adapter);
	}

	@Override
	public void updateColors() {
		setForeground(ColoredMetalTheme.getNonDictatableHighlighterColor());
	}

	private static HighlightPredicate createPredicate(final String username,
	                                                  final LocalTranscriptionStateTracker localStateTracker) {
		return new HighlightPredicate() {
			@Override
			public boolean isHighlighted(final Component component,
			                             final ComponentAdapter adapter) {
				// The cast throws ClassCastException if this highlighter is attached to any other
				// kind of table.
				final ToTranscribeTable table = (ToTranscribeTable) adapter.getComponent();

				// adapter.row is a view index. Once the table is sorted or filtered it differs
				// from the model row, so it must be converted before the model lookup.
				final TranscriptionistWorklistItem item =
					table.getModel().getWorklistItem(table.convertRowIndexToModel(adapter.row));
				return !TranscriptionistWorklistItemUtils.couldBeTranscribable(item, localStateTracker, username);
			}
		};
	}
}
