/*
 * Translates the client's volume render settings into one native RENDER_PARAMS record and computes
 * incremental updates between two such records. Each private setter writes its fields and ORs a
 * matching bit into Mask, so Mask lists what the constructor filled in. getDifferingParams builds
 * a copy whose Mask holds only the bits that differ from another instance, and hasChanged answers
 * the same question without building the copy.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import Jama.Matrix;

import com.fovia.hdrcsrv.MATRIX44D;
import com.fovia.hdrcsrv.RENDER_PARAMS;
import com.fovia.hdrcsrv.SIZE;
import com.fovia.hdrcsrv.VECTOR3D;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Dimension;

public final class FoviaRenderParams {

    private final RENDER_PARAMS mRenderParams;

    public FoviaRenderParams(VolumeRenderParameters renderParameters, Dimension imageDimensions,
            VECTOR3D rotationAndScalingCenter, Transform1D valueTransform) {
        mRenderParams = new RENDER_PARAMS();

        setNoNormalize();
        setRenderType(FoviaUtils.getFoviaRenderType(renderParameters.getFilterType()));
        setSlabThickness(renderParameters.getSlabThickness());
        setRenderRangeMinMax(renderParameters.getRealWindowLevel(), valueTransform);
        setZoom(renderParameters.getAbsoluteZoomFactor());
        setRenderImageSize(imageDimensions);

        Matrix currentTransform = renderParameters.getViewTransform();
        setTransform(currentTransform);
        setTransformOffset(currentTransform, rotationAndScalingCenter);

        // The transfer function and background color apply only to the parallel 3D filter; a null
        // transfer function is skipped while the background is still set.
        if (renderParameters.getFilterType() == FilterType.VIEW3D_PARALLEL) {
            View3DTransferFunction transferFunction = renderParameters.getTransferFunction();
            if (transferFunction != null) {
                transferFunction.setTransferFunction(mRenderParams, valueTransform);
            }
            setBackgroundColor();
        }

        setDesiredFrameRate(15);
        setNumRenderingThreadsAndQuality();
    }

    public boolean hasChanged(FoviaRenderParams other) {
        // hasChanged also consults the separate flag comparison, so a change only in flags still
        // counts.
        int diffFlags = mRenderParams.getDifferingParams(other.mRenderParams);
        return hasChanged(other, diffFlags);
    }

    public FoviaRenderParams getDifferingParams(FoviaRenderParams other) {
        int diffFlags = mRenderParams.getDifferingParams(other.mRenderParams);
        if (!hasChanged(other, diffFlags)) {
            return null;
        }
        return new FoviaRenderParams(this, diffFlags);
    }

    public RENDER_PARAMS getRenderParams() {
        return mRenderParams;
    }

    private FoviaRenderParams(FoviaRenderParams other, int diffFlags) {
        // The clone keeps the source's values, and Mask is overwritten rather than ORed, dropping
        // the bits the constructor had set.
        mRenderParams = other.mRenderParams.ourClone();
        setNoNormalize();
        mRenderParams.Mask = diffFlags;
    }

    private boolean hasChanged(FoviaRenderParams other, int diffFlags) {
        int specialChanges = this.mRenderParams.getDifferingFlags(other.mRenderParams);

        return (diffFlags != 0) || (specialChanges != 0);
    }

    private void setTransformOffset(Matrix transform, VECTOR3D rotationAndScalingCenter) {
        MATRIX44D newMatrix = mRenderParams.Transform;

        // The offset is the fourth column minus the center; a translation of (10, 20, 30) with
        // center (5, 5, 5) gives (5, 15, 25).
        newMatrix.setOffsetVector(getColumnVector3D(transform, 3).sub(rotationAndScalingCenter));

        mRenderParams.Mask |= 0xe;
        mRenderParams.Transform = newMatrix;
    }

    private void setTransform(Matrix transform) {
        // The native matrix is changed in place using the first three columns of the view
        // transform; the assignment back stores the same object.
        MATRIX44D newMatrix = mRenderParams.Transform;
        VECTOR3D x = getColumnVector3D(transform, 0);
        VECTOR3D y = getColumnVector3D(transform, 1);
        VECTOR3D z = getColumnVector3D(transform, 2);

        newMatrix.setXVector(x);
        newMatrix.setYVector(y);
        newMatrix.setZVector(z);

        mRenderParams.Mask |= 0x3e;
        mRenderParams.Transform = newMatrix;
    }

    private void setZoom(double zoomFactor) {
        // Clamps the zoom to at least 0.1, so 0.05 or 0 becomes 0.1 while 2.5 passes through.
        float newZoomFactor = (float) Math.max(0.1, (float) zoomFactor);
        mRenderParams.Mask |= 0x40;
        mRenderParams.Zoom = newZoomFactor;
    }

    private void setBackgroundColor() {
        mRenderParams.Mask |= 0x20000;
        mRenderParams.BackColor = 0;
    }

    private void setDesiredFrameRate(int fps) {
        mRenderParams.Mask |= 0x400;
        mRenderParams.DesiredFPS = fps;
    }

    private void setNumRenderingThreadsAndQuality() {
        mRenderParams.Mask |= 0x2000000;
        mRenderParams.Mask |= 0x100;
        mRenderParams.NumRenderingThreads = 256;
        mRenderParams.Quality = 3;
    }

    private void setRenderRangeMinMax(WindowLevel windowLevel, Transform1D valueTransform) {
        // Without a window level neither the range fields nor their Mask bit are written.
        if (windowLevel == null) {
            return;
        }
        // Bounds go back through the inverse value transform and are truncated toward zero, so
        // 99.7 becomes 99 and -3.9 becomes -3.
        int min = (int) valueTransform.inverseTransform(windowLevel.getLower());
        int max = (int) valueTransform.inverseTransform(windowLevel.getUpper());

        mRenderParams.Mask |= 0x800;
        mRenderParams.RenderRangeMin = min;
        mRenderParams.RenderRangeMax = max;
    }

    private void setRenderImageSize(Dimension dim) {
        // The size sent is the one returned by getDimension16, which need not equal the dimension
        // passed in.
        Dimension actualDim = FoviaUtils.getDimension16(dim);

        SIZE size = new SIZE();
        size.cx = actualDim.width;
        size.cy = actualDim.height;

        mRenderParams.Mask |= 0x1000000;
        mRenderParams.RenderImageSize = size;
    }

    private void setRenderType(int renderType) {
        mRenderParams.Mask |= 1;
        mRenderParams.RenderType = renderType;
    }

    private void setSlabThickness(double slabThickness) {
        mRenderParams.Mask |= 0x4000;
        mRenderParams.SlabThickness = (float) slabThickness;
    }

    private void setNoNormalize() {
        mRenderParams.FlagsMask = 128;
        mRenderParams.Flags = 128;
    }

    private static VECTOR3D getColumnVector3D(Matrix matrix, int column) {
        // Reads rows 0 to 2 of the column and ignores row 3.
        return new VECTOR3D(matrix.get(0, column), matrix.get(1, column), matrix.get(2, column));
    }
}
