/*
 * Applies the slice-to-screen affine transform to the image in a render pass, or passes the image
 * through unchanged when the transform is switched off. createImage builds the transform from the
 * render parameters, stores it in mLastAffineTransform, picks an interpolation from the requested
 * quality, and hands both to an OpenCV or JAI back end. The OpenCV path chooses a plain integer
 * translation, a resize, or a general warp, depending on the matrix. testForModification rebuilds
 * the transform and compares it with the stored one. Only the resize image is kept in
 * mLastPlanarImage, and it is disposed at pass end, on release, or when the next resize replaces
 * it.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.opencv.OpencvLibUtils;
import com.syrobex.lib.rendering.opencv.OpencvResizeOpImage;
import com.syrobex.lib.rendering.opencv.OpencvWarpAffineOpImage;
import com.sun.media.jai.opimage.TranslateIntOpImage;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.AffineDescriptor;

public class AffineImageRenderingStep extends RenderingStep {

    /**
     * Largest gap from a whole number that still counts as an integer offset in
     * isIntegerTranslation.
     */
    private static final float TOLERANCE = 1 / 100.0f;

    private boolean mEnableTransform;

    private boolean mEnableRoundToNearestScreenPixel;

    /**
     * Transform used by the last createImage; testForModification compares against it and both
     * back ends read it.
     */
    private AffineTransform mLastAffineTransform = null;

    /**
     * Only the OpenCV resize image is stored here, so it can be disposed later.
     */
    private PlanarImage mLastPlanarImage = null;

    public AffineImageRenderingStep() {
        mEnableTransform = true;
        mEnableRoundToNearestScreenPixel = true;
    }

    public void enableTransform(boolean enableTransform) {
        if (enableTransform != mEnableTransform) {
            setModified();
        }
        mEnableTransform = enableTransform;
    }

    /**
     * Disposes the resize image, if any, when the pass ends.
     */
    public void renderPassEnd() {
        disposeLastImage();
    }

    private void disposeLastImage() {
        if (mLastPlanarImage == null) {
            return;
        }
        mLastPlanarImage.dispose();
    }

    public void enableRoundToNearestScreenPixel(boolean enableRoundToNearestScreenPixel) {
        mEnableRoundToNearestScreenPixel = enableRoundToNearestScreenPixel;
    }

    /**
     * Maps the requested quality to a JAI interpolation constant; MEDIUM_FAST is promoted from
     * bilinear to bicubic when OpenCV is enabled.
     */
    private int getInterpolationType() {
        switch (getInterpolation()) {
        case FAST:
            return Interpolation.INTERP_NEAREST;
        case MEDIUM_FAST:
            if (OpencvLibUtils.isOpencvEnabled()) {
                return Interpolation.INTERP_BICUBIC;
            }
            return Interpolation.INTERP_BILINEAR;
        default:
            return Interpolation.INTERP_BICUBIC;
        }
    }

    @Override
    public PlanarImage createImage(PlanarImage image, ImageRenderParameters renderParameters) {
        if (!mEnableTransform) {
            return image;
        }

        // Must be set before createAffineImage, since both back ends read the field rather than
        // take the transform as an argument.
        mLastAffineTransform = getRenderingTransform(renderParameters, mEnableRoundToNearestScreenPixel);
        Interpolation interpolation = Interpolation.getInstance(getInterpolationType());

        return createAffineImage(image, interpolation, renderParameters.getSliceToScreenConverter().getPanelSize());
    }

    @Override
    public boolean testForModification(ImageRenderParameters renderParameters) {
        // The transform rebuilt here always has its translation snapped, whatever
        // mEnableRoundToNearestScreenPixel is.
        return !getRenderingTransform(renderParameters).equals(mLastAffineTransform);
    }

    public static AffineTransform getRenderingTransform(ImageRenderParameters renderParameters) {
        return getRenderingTransform(renderParameters, true);
    }

    public static AffineTransform getRenderingTransform(ImageRenderParameters renderParameters, boolean snapToPixel) {

        AffineTransform transform = renderParameters.getSliceToScreenConverter().getSliceToScreenTransform();
        // The undersampling is included in the affine transform
        int undersamplingFactor = renderParameters.getActualUndersamplingFactor();

        if (undersamplingFactor != 1) {
            // Scaling by the factor maps undersampled pixel coordinates back to slice coordinates
            // before the screen mapping; with a factor of 2, pixel (10, 4) is treated as slice
            // point (20, 8).
            transform.scale(undersamplingFactor, undersamplingFactor);
        }

        if (snapToPixel) {
            roundToNearestScreenPixel(transform);
        }

        return transform;
    }

    public static void roundToNearestScreenPixel(AffineTransform transform) {
        double[] matrix = new double[6];
        transform.getMatrix(matrix);
        // Only the translation terms are rounded, so 12.6 becomes 13 and -3.4 becomes -3, while
        // scale and shear keep their exact values.
        matrix[4] = Math.round(matrix[4]);
        matrix[5] = Math.round(matrix[5]);
        transform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
    }

    @Override
    public void release() {
        super.release();
        disposeLastImage();
    }

    private PlanarImage createAffineImage(PlanarImage image, Interpolation interpolation, Dimension panelSize) {
        if (OpencvLibUtils.isOpencvEnabled()) {
            return createOpencvAffine(image, interpolation, panelSize);
        } else {
            return createJaiAffine(image, interpolation);
        }
    }

    private PlanarImage createJaiAffine(PlanarImage image, Interpolation interpolation) {
        return AffineDescriptor.create(image, mLastAffineTransform, interpolation, null, null);
    }

    private PlanarImage createOpencvAffine(PlanarImage image, Interpolation interpolation, Dimension panelSize) {
        double[] matrix = new double[6];
        mLastAffineTransform.getMatrix(matrix);

        // The cast truncates toward zero, so a translation of 5.004 moves the image by 5 pixels.
        if (isIntegerTranslation(matrix)) {
            return new TranslateIntOpImage(image, null, (int) matrix[4], (int) matrix[5]);
        } else if (canUseOptimizedResize(mLastAffineTransform, mEnableRoundToNearestScreenPixel)) {
            // The previous resize image is disposed before the field is overwritten.
            disposeLastImage();
            mLastPlanarImage = new OpencvResizeOpImage(image, mLastAffineTransform, interpolation, panelSize);
            return mLastPlanarImage;
        } else {
            return new OpencvWarpAffineOpImage(image, mLastAffineTransform, interpolation);
        }
    }

    // ie: it is a translation with no rotation, scaling or round off errors
    private boolean isIntegerTranslation(double[] matrix) {
        // The translation check uses the tolerance against a truncated value: 5.004 and -3.004
        // pass, but -2.996 truncates to -2 and fails.
        return matrix[0] == 1 && matrix[3] == 1 && matrix[2] == 0 && matrix[1] == 0
                && Math.abs(matrix[4] - (int) matrix[4]) < TOLERANCE && Math.abs(matrix[5] - (int) matrix[5]) < TOLERANCE;
    }

    private static boolean canUseOptimizedResize(AffineTransform transform, boolean roundedToNearestScreenPixel) {
        return transform.getScaleX() > 0 && transform.getScaleY() > 0 && transform.getShearX() == 0
                && transform.getShearY() == 0 && roundedToNearestScreenPixel;
    }
}
