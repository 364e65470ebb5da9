package com.syrobex.lib.desktoputilities.util;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.color.UiColorScheme;

import java.awt.Color;

/**
 * Colour schemes of the worklist panels, read from the current theme each time they are used.
 */
public class ColorSchemeUtils {

    /**
     * The boxes of a box container: the preview pane's label text, background and border.
     */
    public static final UiColorScheme DEFAULT_BOX_SCHEME = new UiColorScheme() {
        // Each getter asks the theme anew, so a theme change shows without building a new scheme.
        public Color getForegroundColor() {
            return ColoredMetalTheme.getPreviewPaneLabelTextColor();
        }

        public Color getBackgroundColor() {
            return ColoredMetalTheme.getPreviewPaneBackgroundColor();
        }

        public Color getBorderColor() {
            return ColoredMetalTheme.getPreviewPaneBorderColor();
        }
    };

    /**
     * Holds only constants; not to be instantiated.
     */
    private ColorSchemeUtils() {
    }
}
