package com.syrobex.lib.guiutilities.table.highlighters;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * A simple zebra highlighter using the theme's alternate table row color.
 */
public class ZebraHighlighter extends DynamicColorHighlighter {

    public ZebraHighlighter() {
        // Passing false keeps the base class from deriving a translucent selected background, so
        // selected rows are not striped.
        super(HighlightPredicate.ODD, false);
        updateColors();
    }

    @Override
    public void updateColors() {
        setBackground(ColoredMetalTheme.getTableAlternateRowColor());
        // Clears any selected background after setting the row color, so selected odd rows show
        // the normal selection color.
        setSelectedBackground(null);
    }
}
