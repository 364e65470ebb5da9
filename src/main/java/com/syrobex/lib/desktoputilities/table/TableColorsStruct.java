/*
 * Holds five theme key names, not colors, for a table's foreground, background, selection colors
 * and grid.
 */
package com.syrobex.lib.desktoputilities.table;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

public class TableColorsStruct {

	public final String mForeground;
	public final String mBackground;
	public final String mSelectionForeground;
	public final String mSelectionBackground;
	public final String mGridColor;

	/**
	 * Builds each key from keyname through SyrobexTheme, using fixed suffixes for the four cell
	 * colors and a separate builder for the grid key.
	 */
	public TableColorsStruct(String keyname) {
		this(
			SyrobexTheme.buildWorklistTableKey(keyname, "foreground"),
			SyrobexTheme.buildWorklistTableKey(keyname, "background"),
			SyrobexTheme.buildWorklistTableKey(keyname, "selection.foreground"),
			SyrobexTheme.buildWorklistTableKey(keyname, "selection.background"),
			SyrobexTheme.buildWorklistTableGridKey(keyname)
		);
	}

	public TableColorsStruct(String fg, String bg, String selFg, String selBg, String gridColor) {
		mForeground = fg;
		mBackground = bg;
		mSelectionForeground = selFg;
		mSelectionBackground = selBg;
		mGridColor = gridColor;
	}
}
