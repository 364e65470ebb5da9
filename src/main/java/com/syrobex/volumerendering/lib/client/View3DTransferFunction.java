/*
 * Holds a named set of render ranges, each with a point count iPnt and an array aPnt of colored
 * points, and edits or exports them for the renderer. scaleTransferFunction rescales and shifts
 * the points' x values in place and adds the requested amounts to running totals, which isSame
 * compares together with the name. setTransferFunction builds a new set of ranges whose x values
 * are mapped through an inverse transform and clamped to 0 to 32767, and installs it in the render
 * parameters. copy makes a deep copy of the ranges that starts with zero scale totals.
 */
package com.syrobex.volumerendering.lib.client;

import com.fovia.hdrcsrv.COLORED_POINT;
import com.fovia.hdrcsrv.RENDER_PARAMS;
import com.fovia.hdrcsrv.RENDER_RANGE_PARAMS;
import com.syrobex.lib.imaging.transform.Transform1D;

/**
 * Class representing a color curve of the {@link RENDER_PARAMS} value.
 */
public class View3DTransferFunction {

    private static final int MAX_15_BIT_VALUE = 32767;

    /**
     * Stored as passed in and returned as-is by getTransferFunctionRanges, so in-place scaling is
     * visible through every holder of this array.
     */
    private final RENDER_RANGE_PARAMS[] mTransferFunction;
    private final String mName;

    /**
     * Running totals of the arguments passed to scaleTransferFunction; copy() does not carry them
     * over.
     */
    private double mScaleX = 0.0;
    private double mScaleY = 0.0;

    public View3DTransferFunction(RENDER_RANGE_PARAMS[] transferFunction, String name) {
        mTransferFunction = transferFunction;
        mName = name;
    }

    public RENDER_RANGE_PARAMS[] getTransferFunctionRanges() {
        return mTransferFunction;
    }

    public String getName() {
        return mName;
    }

    /**
     * Compares only name and scale totals, not the ranges; the bit-level comparison treats NaN as
     * equal to NaN and 0.0 as different from -0.0.
     */
    public boolean isSame(View3DTransferFunction obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (mName == null) {
            if (obj.mName != null) {
                return false;
            }
        } else if (!mName.equals(obj.mName)) {
            return false;
        }
        if (Double.doubleToLongBits(mScaleX) != Double.doubleToLongBits(obj.mScaleX)) {
            return false;
        }
        if (Double.doubleToLongBits(mScaleY) != Double.doubleToLongBits(obj.mScaleY)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return mName;
    }

    public View3DTransferFunction copy() {
        return new View3DTransferFunction(copy(mTransferFunction), mName);
    }

    /**
     * Scales the curve on the x-axis around the centre between its left-most and right-most points
     * and shifts it along the x-axis.
     *
     * @param scaleX     0 is no change. The scaling factor is 1.0 - scaleX * 0.0001,
     *                   limited to the range 0.05 to 50.
     * @param scaleY     Displacement added to every x value; 0 is no change.
     */
    public void scaleTransferFunction(double scaleX, double scaleY) {
        // Totals are updated before the early return, so a curve with no points still records the
        // request.
        mScaleX += scaleX;
        mScaleY += scaleY;

        double x0 = Double.MAX_VALUE;
        double x1 = Double.MIN_VALUE;

        boolean initialized = false;
        // The extent takes each non-empty range's first point as its low end and its last point as
        // its high end.
        for (int i = 0; i < mTransferFunction.length; i++) {
            if (mTransferFunction[i].iPnt > 0) {
                initialized = true;
                x0 = Math.min(x0, mTransferFunction[i].aPnt[0].x);
                x1 = Math.max(x1, mTransferFunction[i].aPnt[mTransferFunction[i].iPnt - 1].x);
            }
        }
        if (!initialized) {
            return;
        }

        double x = (x0 + x1) * 0.5;

        // For example scaleX 1000 gives 0.9 (narrower), scaleX -10000 gives 2.0 (wider), and
        // scaleX 10000 gives 0.0, clamped to 0.05.
        double resampleX = 1.0 - scaleX * 0.0001;
        if (resampleX < 0.05) {
            resampleX = 0.05;
        }
        if (resampleX > 50) {
            resampleX = 50;
        }

        double translate = scaleY;

        for (int i = 0; i < mTransferFunction.length; i++) {
            for (int j = 0; j < mTransferFunction[i].iPnt; j++) {
                // Worked example: extent 100 to 300 gives centre 200; with factor 0.9 and shift 5
                // a point at 300 becomes (100 * 0.9) + 200 + 5 = 295, and the int cast truncates
                // fractions toward zero.
                mTransferFunction[i].aPnt[j].x =
                        (int) ((mTransferFunction[i].aPnt[j].x - x) * resampleX + x + translate);
            }
        }
    }

    public void setTransferFunction(RENDER_PARAMS params, Transform1D voiLutApplicator) {
        RENDER_RANGE_PARAMS[] functionCurves = mTransferFunction;

        // Sets bit 0x1000 of the mask while keeping any bits already set.
        params.Mask |= 0x1000;

        // New ranges and points are built here, so the stored curve is not changed by the mapping
        // below.
        RENDER_RANGE_PARAMS[] functions = new RENDER_RANGE_PARAMS[functionCurves.length];
        int index = 0;
        for (RENDER_RANGE_PARAMS rangeParameters : functionCurves) {
            RENDER_RANGE_PARAMS newRange = new RENDER_RANGE_PARAMS();
            functions[index++] = newRange;
            newRange.setType(rangeParameters.getType());
            newRange.setStatus(rangeParameters.getStatus());
            newRange.setIPnt(rangeParameters.getIPnt());

            for (int j = 0; j < rangeParameters.iPnt; j++) {
                COLORED_POINT point = rangeParameters.aPnt[j];
                COLORED_POINT colorPoint = new COLORED_POINT();
                colorPoint.c             = point.c;
                colorPoint.c2            = point.c2;
                colorPoint.lighting1     = point.lighting1;
                colorPoint.lighting2     = point.lighting2;

                // Maps x back through the inverse transform and truncates it, then clamps to the
                // 15-bit range: -12.7 becomes -12 and then 0, and 40000.2 becomes 32767.
                int iX = (int) voiLutApplicator.inverseTransform(point.x);

                if (iX < 0) {
                    iX = 0;
                }
                if (iX > MAX_15_BIT_VALUE) {
                    iX = MAX_15_BIT_VALUE;
                }
                colorPoint.x  = iX;
                colorPoint.y  = point.y;
                colorPoint.y2 = point.y2;
                newRange.aPnt[j] = colorPoint;
            }
        }
        params.setRenderRanges(functions);
    }

    /**
     * Deep copy used by copy(): new range and point objects carrying the same values, with only
     * the first iPnt points of each range copied.
     */
    private static RENDER_RANGE_PARAMS[] copy(RENDER_RANGE_PARAMS[] source) {
        RENDER_RANGE_PARAMS[] copy = new RENDER_RANGE_PARAMS[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = copy(source[i]);
        }
        return copy;
    }

    private static RENDER_RANGE_PARAMS copy(RENDER_RANGE_PARAMS source) {
        RENDER_RANGE_PARAMS copy = new RENDER_RANGE_PARAMS();
        copy.iPnt = source.iPnt;
        copy.Status = source.Status;
        copy.Type = source.Type;
        for (int i = 0; i < copy.iPnt; i++) {
            copy.aPnt[i] = copy(source.aPnt[i]);
        }
        return copy;
    }

    private static COLORED_POINT copy(COLORED_POINT source) {
        COLORED_POINT copy = new COLORED_POINT();
        copy.c = source.c;
        copy.c2 = source.c2;
        copy.lighting1 = source.lighting1;
        copy.lighting2 = source.lighting2;
        copy.x = source.x;
        copy.y = source.y;
        copy.y2 = source.y2;
        return copy;
    }
}
