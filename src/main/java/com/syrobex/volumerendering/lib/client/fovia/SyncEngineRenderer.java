package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrcsrv.POINT;
import com.fovia.hdrcsrv.RAYSTOPINFO;
import com.fovia.hdrcsrv.VOLVISIMAGE;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Renders a volume with one render engine of its data context, on the calling thread: a whole
 * image at once (render), or streamed (renderStreamed, then retrievePendingRequest), where each
 * call hands the engine the new parameters and takes back the image rendered so far.
 */
public class SyncEngineRenderer {
    /**
     * Server image types: 8-bit grey, 16-bit grey and 24-bit colour.
     */
    private static final int IMAGE_TYPE_GREY8 = 257;
    private static final int IMAGE_TYPE_GREY16 = 514;
    private static final int IMAGE_TYPE_RGB = 1027;

    private final FoviaVolumeDataContext mFoviaVolumeDataContext;
    private final LinearTransform1D mNormalizedPixelValueTransform;
    /**
     * Invalid until open() has made the engine.
     */
    private FoviaRenderEngine mRenderEngine = new FoviaRenderEngine();
    /**
     * -1 equals neither 0 nor 1, so the first setFinal always reaches the engine.
     */
    private int mFramesPerPhase = -1;

    public SyncEngineRenderer(FoviaVolumeDataContext foviaVolumeDataContext, LinearTransform1D normalizedPixelValueTransform) {
        mFoviaVolumeDataContext = foviaVolumeDataContext;
        mNormalizedPixelValueTransform = normalizedPixelValueTransform;
    }

    /**
     * Creates the render engine; when that fails the renderer stays invalid.
     */
    public void open() {
        mRenderEngine = mFoviaVolumeDataContext.createRenderEngine();
    }

    public void close() throws IOException {
        mRenderEngine.releaseSessionResources();
    }

    public boolean isValid() {
        return mRenderEngine.isValid();
    }

    /**
     * The volume this renderer was made for has been released, so it must be made again with the
     * dataset's new context rather than reported as failing.
     */
    public boolean isEngineStale() {
        return mFoviaVolumeDataContext.isReleased();
    }

    public boolean hasSameContext(FoviaVolumeDataContext foviaVolumeDataContext) {
        // Identity, not equals: a reloaded volume brings a new context, which this renderer does
        // not serve.
        return mFoviaVolumeDataContext == foviaVolumeDataContext;
    }

    /**
     * Renders one image and waits for it. An interactive render stops after the first frame of
     * the engine's progressive rendering; a final one renders them all. A high precision render
     * gives 16-bit grey values instead of 8-bit display values.
     */
    public VOLVISIMAGE render(VolumeRenderParameters parameters, Dimension size, boolean isFinal, boolean isHighPrecision)
            throws IOException {
        FoviaRenderParams renderParams = getRenderParams(parameters, size);
        // Set before the parameters and the render, so the frame count applies to this image.
        setFinal(isFinal);
        mRenderEngine.setRenderParams(renderParams);
        VOLVISIMAGE image = new VOLVISIMAGE();
        mRenderEngine.render(createSurface(parameters, size, isHighPrecision), image);
        return image;
    }

    /**
     * Starts streaming the request. After an earlier result only the parameters that differ from
     * the current request are sent, and the image rendered for the current request so far comes
     * back; null means nothing differs and the current render goes on.
     */
    public Result renderStreamed(RenderRequest request, RenderRequest currentRequest, boolean hasRenderedResult)
            throws IOException {
        // Stored on the request, so a later request can be diffed against it.
        request.mRenderParams = getRenderParams(request.getVolumeRenderParameters(), request.getSize());
        FoviaRenderParams sentParams = request.mRenderParams;
        // Before a first result, or with no current request, all parameters are sent.
        if (hasRenderedResult && currentRequest != null) {
            sentParams = request.mRenderParams.getDifferingParams(currentRequest.mRenderParams);
            // A change of finality alone still reaches the engine, with null parameters and the
            // new frame count.
            if (sentParams == null && request.isFinal() == currentRequest.isFinal()) {
                return null;
            }
        }
        setFinal(request.isFinal());
        VOLVISIMAGE image = new VOLVISIMAGE();
        // false keeps the stream going; retrievePendingRequest passes true to end it.
        mRenderEngine.renderStreamed(createSurface(request.getVolumeRenderParameters(), request.getSize(), false),
                sentParams, image, false);
        // Without an earlier result the engine's image is not handed back, so the caller gets
        // null.
        return new Result(hasRenderedResult ? image : null, request);
    }

    /**
     * Ends the streamed render of the request and takes back its image.
     */
    public Result retrievePendingRequest(RenderRequest currentRequest) throws IOException {
        VOLVISIMAGE image = new VOLVISIMAGE();
        // No new parameters are sent; only the stream is ended.
        mRenderEngine.renderStreamed(createSurface(currentRequest.getVolumeRenderParameters(), currentRequest.getSize(), false),
                null, image, true);
        return new Result(image, currentRequest);
    }

    /**
     * Shoots a ray into the volume from the point of the last rendered image; null when it misses
     * the volume or the engine fails.
     */
    public Coordinate4D getWorldCoordinate(Point2D screenPointJava2dBottomLeft) {
        POINT[] origins = { new POINT() };
        // Math.round rounds halves up: 10.5 gives 11 and -10.5 gives -10.
        origins[0].x = (int) Math.round(screenPointJava2dBottomLeft.getX());
        origins[0].y = (int) Math.round(screenPointJava2dBottomLeft.getY());
        RAYSTOPINFO[] stops = { new RAYSTOPINFO() };
        try {
            // One origin and one stop, so the count is 1.
            mRenderEngine.shootRayFast(origins, stops, 1);
        } catch (IOException e) {
            DebugManager.getDefault().printException("Cannot find the world coordinate of " + screenPointJava2dBottomLeft, e);
            return null;
        }
        // A miss gives null; a hit is turned into DICOM coordinates by the data context.
        return stops[0].Hit ? mFoviaVolumeDataContext.convertToDicomCoordinate4D(stops[0].StopPoint) : null;
    }

    private FoviaRenderParams getRenderParams(VolumeRenderParameters parameters, Dimension size) throws IOException {
        FoviaRenderParams renderParams =
                mFoviaVolumeDataContext.getRenderParameters(parameters, size, mNormalizedPixelValueTransform);
        // A null from the context becomes an IOException, so render and renderStreamed fail the
        // same way.
        if (renderParams == null) {
            throw new IOException("The volume has no offset; it cannot be rendered.");
        }
        return renderParams;
    }

    private void setFinal(boolean isFinal) throws IOException {
        // 0 for a final render, which runs every frame; 1 stops an interactive one after the
        // first.
        int framesPerPhase = isFinal ? 0 : 1;
        // Sent only on a change, not with every render.
        if (framesPerPhase != mFramesPerPhase) {
            mRenderEngine.setFramesPerPhase(framesPerPhase);
            mFramesPerPhase = framesPerPhase;
        }
    }

    private static VOLVISIMAGE createSurface(VolumeRenderParameters parameters, Dimension size, boolean isHighPrecision) {
        VOLVISIMAGE surface = new VOLVISIMAGE();
        Dimension actualSize = FoviaUtils.getDimension16(size);
        surface.Width = actualSize.width;
        surface.Height = actualSize.height;
        // This filter always renders colour, whatever precision was asked for.
        if (parameters.getFilterType() == FilterType.VIEW3D_PARALLEL) {
            surface.Type = IMAGE_TYPE_RGB;
        } else {
            // Streamed renders always pass false here, so only render can give 16-bit grey.
            surface.Type = isHighPrecision ? IMAGE_TYPE_GREY16 : IMAGE_TYPE_GREY8;
        }
        return surface;
    }

    /**
     * A render asked of a streamed renderer: its parameters, the size of the image and whether it
     * is final.
     */
    public static class RenderRequest {
        private final VolumeRenderParameters mVolumeRenderParameters;
        private final Dimension mSize;
        private final boolean mIsFinal;
        /**
         * Set once the request is sent to the engine.
         */
        private FoviaRenderParams mRenderParams;

        public RenderRequest(VolumeRenderParameters volumeRenderParameters, Dimension size, boolean isFinal) {
            mVolumeRenderParameters = volumeRenderParameters;
            mSize = size;
            mIsFinal = isFinal;
        }

        public VolumeRenderParameters getVolumeRenderParameters() {
            return mVolumeRenderParameters;
        }

        public Dimension getSize() {
            return mSize;
        }

        public boolean isFinal() {
            return mIsFinal;
        }
    }

    /**
     * The image a streamed render gave back (null when there is none yet) and the request being
     * rendered from then on.
     */
    public static class Result {
        private final VOLVISIMAGE mVolVisImage;
        private final RenderRequest mCurrentRequest;

        public Result(VOLVISIMAGE volVisImage, RenderRequest currentRequest) {
            mVolVisImage = volVisImage;
            mCurrentRequest = currentRequest;
        }

        public VOLVISIMAGE getVolVisImage() {
            return mVolVisImage;
        }

        public RenderRequest getCurrentRequest() {
            return mCurrentRequest;
        }
    }
}
