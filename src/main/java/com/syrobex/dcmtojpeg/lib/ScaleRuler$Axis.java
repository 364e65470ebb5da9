package com.syrobex.dcmtojpeg.lib;

/**
 * Ruler axis types
 *
 */
public class ScaleRuler$Axis {

    /**
     * Draw horizontal (only) ruler
     */
    public static final ScaleRuler$Axis HORIZONTAL = new ScaleRuler$Axis();

    /**
     * Draw vertical (only) ruler
     */
    public static final ScaleRuler$Axis VERTICAL = new ScaleRuler$Axis();

    /**
     * Draw both horizontal and vertical ruler
     */
    public static final ScaleRuler$Axis BOTH = new ScaleRuler$Axis();

    // Only used by the constants above
    //
    private ScaleRuler$Axis() { }
}
