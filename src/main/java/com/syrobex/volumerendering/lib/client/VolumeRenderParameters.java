/*
 * Holds the settings of one render request: view transform, zoom, slab thickness, filter, window
 * level, inversion, transfer function and a caller object. The view transform is copied both when
 * stored and when read, and the window level is copied when read. The transfer function and the
 * handback object are returned as they were given.
 */
package com.syrobex.volumerendering.lib.client;

import Jama.Matrix;

import com.syrobex.lib.imaging.WindowLevel;

public class VolumeRenderParameters
{
    /**
     * The three MPR_ values pick a slab projection, the two VIEW3D_ values pick a 3D projection,
     * and UNSPECIFIED sets neither.
     */
    public enum FilterType
    {
        MPR_MIP,
        MPR_MINIP,
        MPR_AVERAGE,
        VIEW3D_PARALLEL,
        VIEW3D_PERSPECTIVE,
        UNSPECIFIED,
    }

    private final Matrix mViewTransform;
    private final double mAbsoluteZoomFactor; // Zoom in screen pixels per unit (mm)
    private final double mSlabThickness;
    private final WindowLevel mWindowLevel;
    private final FilterType mFilterType;
    private final boolean mInverted;
    private final View3DTransferFunction mTransferFunction;

    /**
     * Stored and returned unchanged; this class never reads it.
     */
    private final Object mHandbackObject;

    public VolumeRenderParameters(Matrix viewTransform, double absoluteZoomFactor,
                                  double slabThickness, FilterType filterType, WindowLevel windowLevel,
                                  boolean inverted, View3DTransferFunction transferFunction, Object handbackObject)
    {
        // Copying the array means later changes to the caller's matrix do not reach the stored
        // transform; a null matrix throws here.
        mViewTransform = Matrix.constructWithCopy(viewTransform.getArray());
        mAbsoluteZoomFactor = absoluteZoomFactor;
        mSlabThickness = slabThickness;
        mFilterType = filterType;
        mWindowLevel = windowLevel;
        mInverted = inverted;
        mTransferFunction = transferFunction;
        mHandbackObject = handbackObject;
    }

    public Matrix getViewTransform()
    {
        // Each call returns a fresh copy, so callers cannot change the stored transform.
        return Matrix.constructWithCopy(mViewTransform.getArray());
    }

    public double getAbsoluteZoomFactor()
    {
        return mAbsoluteZoomFactor;
    }

    public double getSlabThickness()
    {
        return mSlabThickness;
    }

    public FilterType getFilterType()
    {
        return mFilterType;
    }

    public WindowLevel getRealWindowLevel()
    {
        // A null window level stays null; otherwise the caller gets its own copy.
        return mWindowLevel == null ? null : new WindowLevel(mWindowLevel);
    }

    public View3DTransferFunction getTransferFunction()
    {
        return mTransferFunction;
    }

    public boolean isInverted()
    {
        return mInverted;
    }

    public final Object getHandbackObject()
    {
        return mHandbackObject;
    }
}
