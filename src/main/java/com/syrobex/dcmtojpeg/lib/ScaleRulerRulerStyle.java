package com.syrobex.dcmtojpeg.lib;

/**
 * Ruler drawing styles
 */
public class ScaleRulerRulerStyle {

    /**
     * COMPOSITE draws the lines in a visible way over any background
     */
    public static final ScaleRulerRulerStyle COMPOSITE = new ScaleRulerRulerStyle();

    /**
     * Draws the ruler first in black then moved slightly (in both dims) lay over it the ruler in mRulerColor
     */
    public static final ScaleRulerRulerStyle SHADOWED = new ScaleRulerRulerStyle();

    /**
     * Draws the ruler with the designated foreground color
     */
    public static final ScaleRulerRulerStyle SOLID_COLOR = new ScaleRulerRulerStyle();

    // Private constructor, only used by static initializers
    //
    private ScaleRulerRulerStyle() { }
}
