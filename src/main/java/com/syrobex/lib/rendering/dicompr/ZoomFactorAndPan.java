package com.syrobex.lib.rendering.dicompr;

import com.syrobex.lib.rendering.DisplayParameters;

/**
 * The zoom and pan that show a displayed area of an image scaled to fit: the screen aspect ratio
 * is the area's, the zoom is relative to fitting the whole image, and the pan is the offset in
 * image pixels from the area's centre to the image's.
 */
public class ZoomFactorAndPan {
    /**
     * Returned whenever the state gives no usable displayed area. Every field is final, so one
     * shared instance serves every caller.
     */
    public static final ZoomFactorAndPan WHOLE_IMAGE = new ZoomFactorAndPan(DisplayParameters.DEFAULT_ASPECT_RATIO,
            DisplayParameters.DEFAULT_RELATIVE_ZOOM_FACTOR, DisplayParameters.DEFAULT_PAN_X, DisplayParameters.DEFAULT_PAN_Y);

    private final double mAspectRatio;
    private final double mZoomFactor;
    private final double mPanX;
    private final double mPanY;

    public ZoomFactorAndPan(double aspectRatio, double zoomFactor, double panX, double panY) {
        mAspectRatio = aspectRatio;
        mZoomFactor = zoomFactor;
        mPanX = panX;
        mPanY = panY;
    }

    public double getAspectRatio() {
        return mAspectRatio;
    }

    public double getZoomFactor() {
        return mZoomFactor;
    }

    public double getPanX() {
        return mPanX;
    }

    public double getPanY() {
        return mPanY;
    }
}
