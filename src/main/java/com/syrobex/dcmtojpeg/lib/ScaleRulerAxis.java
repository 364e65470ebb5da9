package com.syrobex.dcmtojpeg.lib;

/**
 * Ruler axis types
 *
 */
public class ScaleRulerAxis {

    /**
     * Draw horizontal (only) ruler
     */
    public static final ScaleRulerAxis HORIZONTAL = new ScaleRulerAxis();

    /**
     * Draw vertical (only) ruler
     */
    public static final ScaleRulerAxis VERTICAL = new ScaleRulerAxis();

    /**
     * Draw both horizontal and vertical ruler
     */
    public static final ScaleRulerAxis BOTH = new ScaleRulerAxis();

    // Only used by the constants above
    //
    private ScaleRulerAxis() { }
}
