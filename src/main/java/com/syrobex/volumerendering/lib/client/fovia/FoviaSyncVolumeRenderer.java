/*
 * Renders a volume synchronously on the calling thread through a SyncEngineRenderer built over the
 * shared volume data context. createResources must run before any render or coordinate query,
 * since it creates and opens the renderer; releaseResources closes it and clears the field. The
 * two renderNow methods render, convert the result into a BufferedImage and draw it with the
 * inversion setting. Every asynchronous entry point throws UnsupportedOperationException.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrcsrv.VOLVISIMAGE;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.volumerendering.lib.client.ImageAsyncRenderListener;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class FoviaSyncVolumeRenderer extends FoviaVolumeRenderer {

    /**
     * Null until createResources runs and again after releaseResources.
     */
    private SyncEngineRenderer mRenderer;

    public FoviaSyncVolumeRenderer(FoviaVolumeDataContext foviaVolumeDataContext,
            LinearTransform1D normalizedPixelValueTransform) {
        super(foviaVolumeDataContext, normalizedPixelValueTransform);
    }

    @Override
    public void renderNowFinal(Graphics2D graphics, VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        try {
            checkState();

            // The first flag is true here and false in renderNowInteractive; the second flag is
            // false in both.
            VOLVISIMAGE newImage = mRenderer.render(parameters, panelDimension, true, false);
            BufferedImage renderedImage = FoviaUtils.extractBufferedImage(newImage);
            // A result with no usable image becomes an IOException, so it leaves through the same
            // wrapping path as render failures.
            if (renderedImage == null) {
                throw new IOException("No usable image data in render result");
            }
            FoviaUtils.drawImage(graphics, renderedImage, null, parameters.isInverted());
        } catch (IOException e) {
            // The wrapped exception carries whether the renderer is still valid after the failure.
            throw new VolumeRenderingException("Exception during synchronous render", mRenderer.isValid(), e);
        }
    }

    @Override
    public void renderNowInteractive(Graphics2D graphics, VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        try {
            checkState();

            VOLVISIMAGE newImage = mRenderer.render(parameters, panelDimension, false, false);
            BufferedImage renderedImageInteractive = FoviaUtils.extractBufferedImage(newImage);
            if (renderedImageInteractive == null) {
                throw new IOException("No usable image data in render result");
            }

            FoviaUtils.drawImage(graphics, renderedImageInteractive, null, parameters.isInverted());
        } catch (IOException e) {
            throw new VolumeRenderingException("Exception during synchronous render", mRenderer.isValid(), e);

        }
    }

    @Override
    public void renderRequestFinal(VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        // The request and last-frame pipeline is not available here; callers must use the
        // renderNow methods instead.
        throw new UnsupportedOperationException("Synchronous renderer does not support asynchronous operations");
    }

    @Override
    public void renderRequestInteractive(VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        throw new UnsupportedOperationException("Synchronous renderer does not support asynchronous operations");

    }

    @Override
    public VolumeRenderParameters renderLast(Graphics2D graphics, Dimension panelDimension, boolean canBeParallel)
            throws VolumeRenderingException {
        throw new UnsupportedOperationException("Synchronous renderer does not support asynchronous operations");
    }

    @Override
    public void setImageRenderListener(ImageAsyncRenderListener imageRenderListener) {
        throw new UnsupportedOperationException("Synchronous renderer does not support asynchronous operations");

    }

    @Override
    public Coordinate4D getWorldCoordinate(Point2D screenPointJava2dBottomLeft) {
        // Unlike the listener overload below, this lookup is answered directly by the renderer on
        // the calling thread.
        return mRenderer.getWorldCoordinate(screenPointJava2dBottomLeft);
    }

    @Override
    public void getWorldCoordinate(Point2D screenPointJava2dBottomLeft, CallListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSynchronousRenderer() {
        return true;
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    public final void createResources() throws VolumeRenderingException {
        // The renderer uses the data context and value transform that the constructor passed to
        // the superclass.
        mRenderer = new SyncEngineRenderer(mFoviaVolumeDataContext, mNormalizedPixelValueTransform);
        mRenderer.open();
    }

    @Override
    public final void releaseResources() {
        try {
            // A failure while closing is ignored, and the field is still cleared.
            mRenderer.close();
        } catch (IOException e) {
            /* Do nothing */
        }
        mRenderer = null;
    }
}
