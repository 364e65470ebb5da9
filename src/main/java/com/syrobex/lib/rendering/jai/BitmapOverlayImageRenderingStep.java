/*
 * Draws the bitmap overlays from the render parameters on top of the image, unless the display
 * state turns overlays off. createImage records the image id, the enabled flag and the
 * undersampling factor, then rebuilds one BitmapOverlayRenderer per overlay whenever any of these
 * changed or no renderers exist yet. The renderer list is passed to a BitmapOverlayOpImage that
 * paints the overlays tile by tile. If every overlay has an empty bounding box, or there are none,
 * the image is returned unchanged.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.BitmapOverlayRenderer;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.RenderableBitmapOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.PlanarImage;

public class BitmapOverlayImageRenderingStep extends RenderingStep {

    /**
     * Display-state key; its value must be a Boolean, and when it is absent overlays count as
     * enabled.
     */
    public static final String BITMAP_OVERLAY_ENABLED_KEY = "BitmapOverlayEnabledKey";

    /**
     * Holds BitmapOverlayRenderer objects, rebuilt as a whole by createOverlayRenderers.
     */
    private final List mOverlayRendererList;

    private ImageId mLastImageId;

    private boolean mLastBitmapOverlayEnabled = false;

    /**
     * -1 makes the first call register a change for any factor other than -1.
     */
    private int mLastActualUndersamplingFactor = -1;

    public BitmapOverlayImageRenderingStep() {
        mOverlayRendererList = new ArrayList();
    }

    @Override
    public PlanarImage createImage(PlanarImage image, ImageRenderParameters renderParameters) {
        // The change test must run before the fields below are overwritten; otherwise it would
        // compare the parameters with themselves and always report no change.
        boolean hasChanged = testForModification(renderParameters);
        mLastImageId = renderParameters.getImageId();
        mLastBitmapOverlayEnabled = isBitmapOverlayEnabled(renderParameters);
        mLastActualUndersamplingFactor = renderParameters.getActualUndersamplingFactor();

        if (!mLastBitmapOverlayEnabled) {
            return image;
        }

        List bitmapOverlayList = renderParameters.getBitmapOverlayList();

        // An empty overlay list also returns true here, so the image passes through.
        if (allBitmapOverlayEmptyContent(bitmapOverlayList)) {
            return image;
        }

        // Renderers depend on the undersampling factor, so they are rebuilt when it changes, not
        // only when the image changes.
        if (mOverlayRendererList.isEmpty() || hasChanged) {
            createOverlayRenderers(bitmapOverlayList, mLastActualUndersamplingFactor);
        }

        PlanarImage returnImage = BitmapOverlayOpImage.createBitmapOverlayOpImage(image, mOverlayRendererList);
        
        return returnImage;
    }

    private boolean allBitmapOverlayEmptyContent(List bitmapOverlayList) {
        for (Iterator iterator = bitmapOverlayList.iterator(); iterator.hasNext();) {
            RenderableBitmapOverlay renderableBitmapOverlay = (RenderableBitmapOverlay) iterator.next();

            if (!renderableBitmapOverlay.getBoundingBox().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void createOverlayRenderers(List bitmapOverlayList, int undersamplingFactor) {
        mOverlayRendererList.clear();

        for (Iterator iterator = bitmapOverlayList.iterator(); iterator.hasNext();) {
            RenderableBitmapOverlay renderableBitmapOverlay = (RenderableBitmapOverlay) iterator.next();
            BitmapOverlayRenderer overlayRenderer = new BitmapOverlayRenderer(renderableBitmapOverlay,
                    undersamplingFactor);
            mOverlayRendererList.add(overlayRenderer);
        }
    }

    private boolean isBitmapOverlayEnabled(ImageRenderParameters renderParameters) {
        Object enabled = renderParameters.getDisplayState(BITMAP_OVERLAY_ENABLED_KEY);
        if (enabled != null) {
            return ((Boolean) enabled).booleanValue();
        }

        return true;
    }

    @Override
    public void release() {
        super.release();
        mOverlayRendererList.clear();
        mLastImageId = null;
    }

    @Override
    public boolean testForModification(ImageRenderParameters renderParameters) {
        // Also used by createImage itself, so all three tracked values must be kept in step there.
        return !isSameImageId(renderParameters.getImageId(), mLastImageId)
                || mLastBitmapOverlayEnabled != isBitmapOverlayEnabled(renderParameters) 
                || mLastActualUndersamplingFactor != renderParameters.getActualUndersamplingFactor();
    }
}
