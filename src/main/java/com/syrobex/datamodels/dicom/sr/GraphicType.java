/*
 * Lists the shape kinds for spatial coordinates and maps each kind's string back to its constant
 * through lookup.
 */
package com.syrobex.datamodels.dicom.sr;

import java.util.HashMap;
import java.util.Map;

public enum GraphicType {
    POINT("POINT"), MULTIPOINT("MULTIPOINT"), POLYLINE("POLYLINE"), CIRCLE("CIRCLE"), ELLIPSE("ELLIPSE");

    private final String mType;
    /**
     * Left without an initializer because the constants register themselves while being built,
     * before any static initializer would run; an initializer here would wipe those entries.
     */
    private static Map mGraphicsByType;

    private GraphicType(final String type) {
        mType = type;
        register(this);
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns null for a string outside the five listed names.
     */
    public static GraphicType lookup(final String type) {
        return (GraphicType) mGraphicsByType.get(type);
    }

    private void register(final GraphicType graphicType) {
        if (mGraphicsByType == null) {
            mGraphicsByType = new HashMap<String, GraphicType>();
        }
        mGraphicsByType.put(graphicType.getType(), graphicType);
    }
}
