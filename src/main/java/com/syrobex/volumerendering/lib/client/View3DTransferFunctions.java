package com.syrobex.volumerendering.lib.client;

import com.fovia.hdrcsrv.COLORED_POINT;
import com.fovia.hdrcsrv.RENDER_RANGE_PARAMS;

/**
 * The transfer functions the 3D view starts from.
 */
public class View3DTransferFunctions {

    private static final String DEFAULT_NAME = "Default";

    /**
     * A grey ramp: values up to 0 are transparent black, and opacity and brightness rise together
     * to opaque white at 2000. Each call gives a new function, since scaling changes its points.
     */
    public static View3DTransferFunction getDefaultTransferFunction() {
        RENDER_RANGE_PARAMS range = new RENDER_RANGE_PARAMS();
        // The number of entries of aPnt in use; it matches the two points set below.
        range.iPnt = 2;
        range.aPnt[0] = point(0, 0, 0x000000);
        range.aPnt[1] = point(2000, 255, 0xffffff);
        return new View3DTransferFunction(new RENDER_RANGE_PARAMS[] { range }, DEFAULT_NAME);
    }

    /**
     * Sets both y fields to the opacity and both c fields to the colour, so each point has one
     * opacity and one colour.
     */
    private static COLORED_POINT point(int x, int opacity, int colour) {
        COLORED_POINT point = new COLORED_POINT();
        point.x = x;
        point.y = opacity;
        point.y2 = opacity;
        point.c = colour;
        point.c2 = colour;
        return point;
    }
}
