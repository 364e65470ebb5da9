package com.syrobex.lib.desktoputilities.util;

import com.syrobex.lib.guiutilities.color.HighlightColor;

import java.util.Map;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The highlight colours of the priorities in the current theme, from the site's colour maps: theme
 * name to a map of priority code to {@link HighlightColor}. A priority the theme gives no colour is
 * not highlighted.
 */
public class DefaultPriorityHighlightColorProvider {

    private final Map mPriorityHighlightColorMaps;

    public DefaultPriorityHighlightColorProvider(Map priorityHighlightColorMaps) {
        // Kept as passed, so later changes to the map are seen here.
        mPriorityHighlightColorMaps = priorityHighlightColorMaps;
    }

    public HighlightColor getHighlightColor(WorklistPropertyKey priority) {
        // Looked up on each call by the current Metal theme's name, so a theme switch takes effect
        // at once.
        Map colors = (Map) mPriorityHighlightColorMaps.get(MetalLookAndFeel.getCurrentTheme().getName());
        HighlightColor color = colors == null ? null : (HighlightColor) colors.get(priority.getCode());
        // Never null: callers get an empty HighlightColor and can read its colours directly.
        return color == null ? new HighlightColor() : color;
    }
}
