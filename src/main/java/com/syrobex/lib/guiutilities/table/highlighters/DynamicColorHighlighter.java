/*
 * A color highlighter that can derive its selected background from its background, and can be
 * switched off without losing its predicate. setBackground fills in a translucent selected
 * background when the flag allows. setHighlightPredicate records the predicate so setEnabled can
 * swap between it and NEVER.
 */
package com.syrobex.lib.guiutilities.table.highlighters;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class DynamicColorHighlighter extends ColorHighlighter {

    /**
     * Alpha out of 255 for the derived selected background; 150 is about 59 percent opaque.
     */
    public static final int ALPHA_BLEND = 150;

    private final boolean mUseSemiTransparentSelectedBackground;

    private HighlightPredicate mPredicate;

    public DynamicColorHighlighter(final HighlightPredicate predicate) {
        this(predicate, true);
    }

    public DynamicColorHighlighter(final HighlightPredicate predicate,
        final boolean useSemiTransparentSelectedBackground) {
        super(predicate);
        mUseSemiTransparentSelectedBackground = useSemiTransparentSelectedBackground;
    }

    /**
     * Empty here; ZebraHighlighter overrides it to reload its colors.
     */
    public void updateColors() {

    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);

        // When enabled, derive a semi-transparent selected background from the plain background.
        if (mUseSemiTransparentSelectedBackground) {
            if (color == null) {
                setSelectedBackground(null);
            } else {
                // Keeps the RGB and replaces alpha, so opaque red becomes 255,0,0 with alpha 150.
                setSelectedBackground(new Color(color.getRed(), color.getGreen(), color
                    .getBlue(), ALPHA_BLEND));
            }
        }
    }

    @Override
    public void setHighlightPredicate(final HighlightPredicate predicate) {
        super.setHighlightPredicate(predicate);
        mPredicate = predicate;
    }

    /**
     * Calls super directly so that NEVER does not overwrite the remembered predicate.
     */
    public void setEnabled(final boolean enabled) {
        if (enabled) {
            super.setHighlightPredicate(mPredicate);
        } else {
            super.setHighlightPredicate(HighlightPredicate.NEVER);
        }
    }
}
