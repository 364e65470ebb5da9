package com.syrobex.dcmtojpeg.lib;

/**
 * Ruler drawing styles
 */
public class ScaleRuler$RulerStyle {

    /**
     * COMPOSITE draws the lines in a visible way over any background
     */
    public static final ScaleRuler$RulerStyle COMPOSITE = new ScaleRuler$RulerStyle();

    /**
     * Draws the ruler first in black then moved slightly (in both dims) lay over it the ruler in mRulerColor
     */
    public static final ScaleRuler$RulerStyle SHADOWED = new ScaleRuler$RulerStyle();

    /**
     * Draws the ruler with the designated foreground color
     */
    public static final ScaleRuler$RulerStyle SOLID_COLOR = new ScaleRuler$RulerStyle();

    // Private constructor, only used by static initializers
    //
    private ScaleRuler$RulerStyle() { }
}
