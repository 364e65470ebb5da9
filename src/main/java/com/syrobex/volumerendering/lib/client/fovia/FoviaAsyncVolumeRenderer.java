/*
 * Render requests are handed to a RenderStreamedThread that createResources makes; its listener
 * stores each returned image with its parameters, sets the modified flag and tells the
 * ImageAsyncRenderListener, and renderLast later draws what was stored and clears the flag.
 * createResources must therefore run before any request or renderLast, and a new thread replaces
 * the old one on each call. Callbacks from any thread other than the current one are dropped. The
 * frame rate figures are static, so all instances feed one measurement, guarded by the lock on
 * mFrameTimes.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.volumerendering.lib.client.FrameRate;
import com.syrobex.volumerendering.lib.client.FrameRateListener;
import com.syrobex.volumerendering.lib.client.ImageAsyncRenderListener;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.fovia.SyncEngineRenderer.RenderRequest;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

/**
 * A renderer that can only render asynchronously: requests go to a RenderStreamedThread, its
 * images come back through the ImageAsyncRenderListener, and renderLast draws the newest one.
 * Every synchronous entry point throws UnsupportedOperationException.
 */
public class FoviaAsyncVolumeRenderer extends FoviaVolumeRenderer {

    /**
     * The number of frames the sliding frame rate is measured over.
     */
    private static final int SLIDING_FRAMES = 10;

    /**
     * Read without the lock in frameRendered, hence volatile; null means monitoring is off.
     */
    private static volatile FrameRateListener mFrameRateListener;
    /**
     * Holds the nanoTime of at most SLIDING_FRAMES + 1 latest frames, which spans SLIDING_FRAMES
     * intervals; it is also the lock for the other static counters.
     */
    private static final LinkedList mFrameTimes = new LinkedList();
    private static long mFirstFrameTime;
    /**
     * Zero means the next frame starts a fresh measurement and becomes mFirstFrameTime.
     */
    private static long mFrameCount;

    /**
     * Callbacks compare their thread with this field to ignore results from a thread replaced or
     * stopped earlier; null after releaseResources.
     */
    private RenderStreamedThread mRenderThread;
    private volatile ImageAsyncRenderListener mImageRenderListener;
    private volatile BufferedImage mLastImage;
    private volatile VolumeRenderParameters mLastParameters;
    /**
     * Starts true, so a new renderer reports modified before any image arrives; set by the render
     * thread, cleared by renderLast.
     */
    private volatile boolean mIsModified = true;

    public FoviaAsyncVolumeRenderer(FoviaVolumeDataContext foviaVolumeDataContext,
            LinearTransform1D normalizedPixelValueTransform) {
        super(foviaVolumeDataContext, normalizedPixelValueTransform);
    }

    /**
     * Turns the frame rate monitoring of all asynchronous renderers on or off; while it is on the
     * listener hears of the frame rate at each rendered image.
     */
    public static void showFrameRate(boolean monitoring, FrameRateListener listener) {
        // Reset under the lock so a frame being counted on the render thread cannot mix old and
        // new figures.
        synchronized (mFrameTimes) {
            mFrameTimes.clear();
            mFrameCount = 0;
            mFrameRateListener = monitoring ? listener : null;
        }
    }

    /**
     * Example: the first frame after a reset only records its time, leaving every figure 0; a
     * second frame 20 ms later gives a delta of 20,000,000 ns, an average of 1 × 1e9 / 2e7 = 50
     * and, with two times held, a sliding rate of 1 × 1e9 / 2e7 = 50.
     */
    private static void frameRendered() {
        // Copied once so a concurrent showFrameRate(false) cannot null it between the check and
        // the call.
        FrameRateListener listener = mFrameRateListener;
        if (listener == null) {
            return;
        }
        FrameRate.FrameRateData data = new FrameRate.FrameRateData();
        synchronized (mFrameTimes) {
            long now = System.nanoTime();
            if (mFrameCount == 0) {
                mFirstFrameTime = now;
            } else {
                // A non-zero count means the list holds at least one time, since both are reset
                // and grown together.
                data.mCurrentDelta = now - ((Long) mFrameTimes.getLast()).longValue();
                data.mAverageFramesPerSecond = mFrameCount * 1e9 / (now - mFirstFrameTime);
            }
            mFrameCount++;
            mFrameTimes.addLast(Long.valueOf(now));
            if (mFrameTimes.size() > SLIDING_FRAMES + 1) {
                // From the twelfth frame on the oldest time drops out, keeping eleven times and
                // ten intervals.
                mFrameTimes.removeFirst();
            }
            long first = ((Long) mFrameTimes.getFirst()).longValue();
            // Avoids dividing by zero with a single time held or two frames at the same nanoTime.
            if (now > first) {
                data.mSlidingFramesPerSecond = (mFrameTimes.size() - 1) * 1e9 / (now - first);
            }
        }
        // Called outside the lock, on the thread that delivered the image.
        listener.frameRateDataChanged(new FrameRate(data));
    }

    @Override
    public void renderRequestFinal(VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        checkState();
        // Only hands the request to the thread; its image comes back later through renderResult.
        mRenderThread.setCommand(new RenderRequest(parameters, panelDimension, true));
    }

    @Override
    public void renderRequestInteractive(VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        checkState();
        mRenderThread.setCommand(new RenderRequest(parameters, panelDimension, false));
    }

    /**
     * Draws the newest rendered image, inverted if asked, and returns the parameters it was
     * rendered with; null when no image has come back yet.
     */
    @Override
    public VolumeRenderParameters renderLast(Graphics2D graphics, Dimension panelDimension, boolean isInverted)
            throws VolumeRenderingException {
        checkState();
        // Each volatile is read once so the null check and the drawing use the same image.
        BufferedImage image = mLastImage;
        VolumeRenderParameters parameters = mLastParameters;
        // Cleared even when no image has arrived, so isModified stays false until the next result.
        mIsModified = false;
        if (image == null) {
            return null;
        }
        FoviaUtils.drawImage(graphics, image, null, isInverted);
        return parameters;
    }

    @Override
    public void renderNowFinal(Graphics2D graphics, VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        // Callers are expected to check isSynchronousRenderer and use the request and renderLast
        // path instead.
        throw new UnsupportedOperationException("Asynchronous renderer does not support synchronous operations");
    }

    @Override
    public void renderNowInteractive(Graphics2D graphics, VolumeRenderParameters parameters, Dimension panelDimension)
            throws VolumeRenderingException {
        throw new UnsupportedOperationException("Asynchronous renderer does not support synchronous operations");
    }

    @Override
    public void setImageRenderListener(ImageAsyncRenderListener imageRenderListener) {
        // May be null; every callback reads it once into a local before calling it.
        mImageRenderListener = imageRenderListener;
    }

    @Override
    public Coordinate4D getWorldCoordinate(Point2D screenPointJava2dBottomLeft) {
        throw new UnsupportedOperationException("Asynchronous renderer does not support synchronous operations");
    }

    @Override
    public void getWorldCoordinate(Point2D screenPointJava2dBottomLeft, CallListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSynchronousRenderer() {
        return false;
    }

    /**
     * True while an image has come back that renderLast has not drawn yet.
     */
    @Override
    public boolean isModified() {
        return mIsModified;
    }

    @Override
    public final void createResources() throws VolumeRenderingException {
        // Cleared so renderLast does not draw an image left by an earlier thread.
        mLastImage = null;
        mLastParameters = null;
        mRenderThread = new RenderStreamedThread(mFoviaVolumeDataContext, mNormalizedPixelValueTransform,
                new RenderStreamedThread.Listener() {
                    @Override
                    public void renderResult(RenderStreamedThread renderStreamedThread, VolumeRenderParameters param,
                            BufferedImage image) {
                        // A null image keeps the last one, and a result from a replaced thread is
                        // ignored.
                        if (renderStreamedThread != mRenderThread || image == null) {
                            return;
                        }
                        mLastImage = image;
                        mLastParameters = param;
                        mIsModified = true;
                        // Only accepted images count towards the frame rate.
                        frameRendered();
                        ImageAsyncRenderListener listener = mImageRenderListener;
                        if (listener != null) {
                            listener.newImageAvailable();
                        }
                    }

                    @Override
                    public void rendererIsStale(RenderStreamedThread renderStreamedThread) {
                        ImageAsyncRenderListener listener = mImageRenderListener;
                        if (renderStreamedThread == mRenderThread && listener != null) {
                            listener.renderIsStale();
                        }
                    }

                    @Override
                    public void rendererException(RenderStreamedThread renderStreamedThread, VolumeRenderingException e) {
                        ImageAsyncRenderListener listener = mImageRenderListener;
                        if (renderStreamedThread == mRenderThread && listener != null) {
                            listener.renderException(e);
                        }
                    }
                });
        // Started only after the field is assigned, so the identity checks in the callbacks
        // already match this thread.
        mRenderThread.init();
    }

    @Override
    public final void releaseResources() {
        // The thread closes its renderer itself when its loop ends.
        mRenderThread.stop();
        // Callbacks still arriving from the stopped thread now fail the identity check.
        mRenderThread = null;
    }
}
