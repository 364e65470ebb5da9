/*
 * Draws the current image by pulling it through a chain of JAI rendering steps: source, colourmap,
 * display shutter, bitmap overlay, then affine transform. A second chain (source, fast affine,
 * colourmap) serves renders where only the colourmap changed. Each render builds fresh parameters
 * from the data provider, clears the panel to black and asks the last step for a PlanarImage. It
 * then draws that image with an identity transform when JAI did the transform, or with the affine
 * step's transform when Java2D does it. Timing feeds back into interpolation: a NORMAL render
 * slower than 40 ms moves MEDIUM_FAST requests to medium quality.
 */
package com.syrobex.lib.rendering.jai;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DefaultImageRenderParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImagePixelSourceResult;
import com.syrobex.lib.rendering.ImageRenderParameters;
import com.syrobex.lib.rendering.ImageRendererDataProvider;
import com.syrobex.lib.rendering.ImageRenderingPipeline;
import com.syrobex.lib.rendering.Interpolation;
import com.syrobex.lib.rendering.InvalidImagePixelSource;
import com.syrobex.lib.rendering.NullImageParameters;
import com.syrobex.lib.rendering.opencv.OpencvLibUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

/**
 * Render an image's current state using JAI. This class manages JAI operations
 * (JAI Ops) for rendering.
 */
public class JaiImageRenderingPipeline implements ImageRenderingPipeline
{

    /**
     * Above 1,250,000 source pixels the transform stays in JAI even with fast interpolation; for
     * example, 1024x1024 (1,048,576) can go to Java2D but 2048x2048 cannot.
     */
    private static final int MAX_SOURCE_PIXELS_FOR_AWT_TRANSFORM = 1250 * 1000;

    private final ImageRendererDataProvider mDataProvider;

    // Rendering steps
    private final SourceImageRenderingStep mSourceImage;
    private final DisplayShutterImageRenderingStep mShutterImage;
    private final BitmapOverlayImageRenderingStep mOverlayImage;
    private final CmapImageRenderingStep mCmapImage;
    /**
     * Steps of the fast colourmap chain; they share mSourceImage with the main chain.
     */
    private final CmapImageRenderingStep mFastCmapCmapImage;
    private final AffineImageRenderingStep mAffineImage;
    private final AffineImageRenderingStep mFastCmapAffineImage;

    /**
     * Read and cleared only under this object's lock, in render(boolean, ...) and close.
     */
    private boolean mIsOpen = true;

    private static final long NORMAL_RENDERING_THRESHOLD_MS = 40;    // 25 fps

    /**
     * Duration of the last render done with NORMAL interpolation, read by
     * checkForMediumInterpolation.
     */
    private long mLastNormalRenderingTime = 0;
    private Interpolation mRequestedInterpolation;

    public JaiImageRenderingPipeline(ImageRendererDataProvider dataProvider) {
	mDataProvider = dataProvider;
	
	mSourceImage = new SourceImageRenderingStep();
	mCmapImage = new CmapImageRenderingStep();
	mShutterImage = new DisplayShutterImageRenderingStep();
	mOverlayImage = new BitmapOverlayImageRenderingStep();
	mAffineImage = new AffineImageRenderingStep();

	// Each step pulls from the one set as its previous step, so the main chain runs source,
	// colourmap, shutter, overlay, affine.
	mCmapImage.setPreviousStep(mSourceImage);
	mShutterImage.setPreviousStep(mCmapImage);
	mOverlayImage.setPreviousStep(mShutterImage);
	mAffineImage.setPreviousStep(mOverlayImage);

	// this is used for fast colormap updates. all steps in that pipeline
	// must be in sync between each call
	mFastCmapCmapImage = new CmapImageRenderingStep();
	mFastCmapAffineImage = new AffineImageRenderingStep();
	// In the fast chain the transform comes before the colourmap, so a colourmap change only
	// recolours the already transformed image; this chain always uses fast interpolation.
	mFastCmapAffineImage.setPreviousStep(mSourceImage);
	mFastCmapCmapImage.setPreviousStep(mFastCmapAffineImage);
	mFastCmapAffineImage.setFastInterpolation();
    }

    @Override
    public ImageRenderParameters createImageRenderParameters() {
	if (!mDataProvider.hasValidImage()) {
	    return createInvalidRenderParameters();
	}

	ImagePixelSourceResult imagePixelSourceResult = mDataProvider
		.getImagePixelSource();

	DisplayParameters displayParams = new DisplayParameters(mDataProvider.getDisplayParameters());
	ImageParameters imageParams = mDataProvider.getImageParameters();
	Dimension panelSize = mDataProvider.getPanelSize();
	return new DefaultImageRenderParameters(
		mDataProvider.getImageId(),
		imageParams,
		displayParams,
		new JaiSliceToScreenConverter(imageParams, displayParams, panelSize),
		imagePixelSourceResult.getImagePixelSource(),
		imagePixelSourceResult.getActualUndersamplingFactor(),
		mDataProvider.getDisplayShutter(),
		mDataProvider.getBitmapOverlayList(),
		mDataProvider.getDisplayStates());
    }

    private static ImageRenderParameters createInvalidRenderParameters() {
	ImageParameters imageParams = NullImageParameters.getInstance();
	// Placeholder parameters: a 1x1x1 invalid pixel source, a 1000x1000 panel, undersampling 1, no
	// shutter, and empty overlay and state collections.
	DisplayParameters displayParams = new DisplayParameters(new ColourmapParameters(1, 0.0, 0.0));
	return new DefaultImageRenderParameters(
		null,
		imageParams,
		displayParams,
		new JaiSliceToScreenConverter(imageParams, displayParams, new Dimension(1000, 1000)),
		new InvalidImagePixelSource(1, 1, 1),
		1,
		null,
		ImmutableList.of(),
		ImmutableMap.of());
    }

    /**
     * True only when the colourmap step reports a change and no other main-chain step does.
     */
    private boolean onlyCmapModified(ImageRenderParameters renderParams) {
	if (mSourceImage.isModified(renderParams)
		|| mAffineImage.isModified(renderParams)
		|| mShutterImage.isModified(renderParams)
		|| mOverlayImage.isModified(renderParams)) {
	    return false;
	}

	return mCmapImage.isModified(renderParams);
    }

    @Override
    public void setInterpolation(Interpolation interpolation) {
	mRequestedInterpolation = interpolation;

	// MEDIUM_FAST starts at normal quality and checkForMediumInterpolation lowers it later; values
	// not listed leave the affine step unchanged, and a null value throws NullPointerException
	// from the switch.
	switch(mRequestedInterpolation) {
	case NORMAL:
	    mAffineImage.setNormalInterpolation();
	    break;
	case MEDIUM_FAST:
	    mAffineImage.setNormalInterpolation(); // go to real medium interpolation when render takes too long
	    break;
	case FAST:
	    mAffineImage.setFastInterpolation();
	    break;
	default:
	    /* no-op */
	    break;
	}
    }
    
    @Override
    public void setSourceImageModified() {
	mSourceImage.setSourceImageModified();
    }

    @Override
    public boolean isModified() {
        // Builds fresh parameters on each call and checks the whole main chain through its last
        // step.
        return mAffineImage.isChainModified(createImageRenderParameters());
    }

    @Override
    public ImageRenderParameters render(Graphics2D g) {
	try {
	    // Runs before this frame is rendered, so a slow previous NORMAL render already lowers
	    // quality here.
	    checkForMediumInterpolation();

	    long startTime = System.currentTimeMillis();

	    ImageRenderParameters renderParams = null;

	    clearImage(g);

	    renderParams = createImageRenderParameters();
	    // Chosen once per frame, so the rendered image and the draw transform agree.
	    boolean useJaiTransform = useJaiTransform(renderParams.getImageParameters());
	    PlanarImage renderedImage = render(useJaiTransform, renderParams);
	    if (renderedImage == null) {
		// Rendering was not performed due to an outside event (ie. close
		// pipeline)
		return null;
	    }

	    // Interpolation is already taken care of in JAI
	    // (both nearest neighbor or cubic).
	    // This disables use of Java2D's magnification filter.
	    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	    g.drawRenderedImage(renderedImage, getDrawTransform(useJaiTransform, renderParams));

	    // Only NORMAL renders are timed, including clearing, parameter building, rendering and
	    // drawing; for example, 55 ms exceeds 40, so the next MEDIUM_FAST frame switches to
	    // medium.
	    if (mAffineImage.getInterpolation() == Interpolation.NORMAL) {
		long renderTime = System.currentTimeMillis() - startTime;
		mLastNormalRenderingTime = renderTime;
	    }

	    return renderParams;
	} finally {
	    // Both affine steps end their pass even when rendering throws or returns null.
	    mAffineImage.renderPassEnd();
	    mFastCmapAffineImage.renderPassEnd();
	}
    }

    private void checkForMediumInterpolation() {
	// After switching, the affine step is no longer NORMAL, so medium quality stays until
	// setInterpolation is called again.
	if (mRequestedInterpolation == Interpolation.MEDIUM_FAST
		&& mAffineImage.getInterpolation() == Interpolation.NORMAL
		&& mLastNormalRenderingTime > NORMAL_RENDERING_THRESHOLD_MS) {
	    mAffineImage.setMediumInterpolation();
	}
    }

    private void clearImage(Graphics2D g) {
	Dimension panelSize = mDataProvider.getPanelSize();
	g.setColor(Color.BLACK);
	g.fillRect(0, 0, panelSize.width, panelSize.height);
    }

    private boolean useJaiTransform(ImageParameters imageParams) {
	// Any interpolation other than fast always transforms in JAI.
	if (!mAffineImage.usingFastInterpolation())	
	    return true;
	
	return getNumberOfPixels(imageParams) > MAX_SOURCE_PIXELS_FOR_AWT_TRANSFORM;
    }

    private static int getNumberOfPixels(ImageParameters imageParams) {
	return imageParams.getWidth() * imageParams.getHeight();
    }
    
    private AffineTransform getDrawTransform(boolean useJaiTransform, ImageRenderParameters renderParams) {
	return useJaiTransform ? new AffineTransform() : 
	    AffineImageRenderingStep.getRenderingTransform(renderParams);
    }

    /**
     * Synchronized with close, so an in-progress render finishes before the steps are released.
     */
    private synchronized PlanarImage render(boolean useJaiTransform, ImageRenderParameters renderParams) {
	if (!mIsOpen) {
	    return null;
	}

	boolean onlyCmapModified = onlyCmapModified(renderParams);
	// When this fast path is taken, the main chain is not rendered at all for the frame.
	if (useJaiTransform && mAffineImage.usingFastInterpolation() && onlyCmapModified) {
	    return mFastCmapCmapImage.render(renderParams);
	}

	mAffineImage.enableTransform(useJaiTransform);

	// A byte image is requested only for an image id the source step has not just rendered, and
	// only when the colourmap step last used an identity LUT.
	boolean requestByteImage = !mSourceImage.isLastImageId(renderParams.getImageId()) && mCmapImage.usedIdentityColourmapLut();
	mSourceImage.requestByteImage(requestByteImage);
	
	// The dedicated tile cache is used only when the colourmap is the sole change, or when a byte
	// image is requested.
	boolean useTileCache = onlyCmapModified || requestByteImage;
	mSourceImage.setUseTileCache(useTileCache);
	
	return mAffineImage.render(renderParams);
    }

    /**
     * Close the image pipeline.
     */
    @Override
    public synchronized void close() {
	mIsOpen = false;
	release();
    }

    /**
     * Release all resources associated to the pipeline.
     */
    @Override
    public void release() {
	// Releases the steps of both chains; mSourceImage is shared and appears once.
	mSourceImage.release();
	mCmapImage.release();
	mFastCmapCmapImage.release();
	mShutterImage.release();
	mOverlayImage.release();
	mAffineImage.release();
	mFastCmapAffineImage.release();
    }

    /**
     * Setup JAI
     *
     * @param jaiMaxMemoryCapacity
     *            the amount of memory that can be used by tiles in the default
     *            JAI tile cache.
     * @param imageBufferMaxMemoryCapacity
     *            the size of the ImageBufferOpImage tile cache; no dedicated
     *            cache is set up when it is not positive.
     */
    public static void setupJai(long jaiMaxMemoryCapacity, long imageBufferMaxMemoryCapacity) {
	Debug dbg = DebugManager.getDefault();
	dbg.printTrace("Using JAI version: " + JAI.getBuildVersion() );
	
	dbg.printTrace("    Setting up JAI tile cache");
	dbg.printTrace("    Setting tile cache size to " + jaiMaxMemoryCapacity);
	// Sets the capacity of the default JAI tile cache, which every image without a dedicated cache
	// uses.
	JAI.getDefaultInstance().getTileCache().setMemoryCapacity(jaiMaxMemoryCapacity);
	
	// A value that is not positive leaves the ImageBufferOpImage cache unset, so those images keep
	// the default hints.
	if (imageBufferMaxMemoryCapacity > 0) {
	    dbg.printTrace("    Setting ImageBufferOpImage tile cache size to " + imageBufferMaxMemoryCapacity);
	    ImageBufferOpImage.setupTileCache(imageBufferMaxMemoryCapacity);
	}
	// Set on the default instance, whose hints ImageBufferOpImage copies when each image is
	// created.
	JAI.getDefaultInstance().setRenderingHint(JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);
	
        dbg.printTrace("Setting OpenCV's JNI");
        OpencvLibUtils.setupOpenCV();
    }

	@Override
	public Coordinate4D getWorldCoordinate(Point2D point) {
		// This pipeline gives no world coordinate for any point; callers always receive null.
		return null;
	}
    
}
