/*
 * Runs rendering on a dedicated background thread that owns a SyncEngineRenderer. Callers hand
 * requests in through setCommand, and the thread polls them from a two-slot queue, renders in
 * streamed mode and reports images, staleness and errors through the Listener. After a streamed
 * result, if no new request arrives, the thread retrieves the pending render for the current
 * request. init starts the thread, and stop ends the loop within one poll timeout.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrcsrv.VOLVISIMAGE;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.fovia.SyncEngineRenderer.RenderRequest;
import com.syrobex.volumerendering.lib.client.fovia.SyncEngineRenderer.Result;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderStreamedThread {

    /**
     * Shared counter used only to number thread names, raised each time init starts a thread.
     */
    private static long mThreadNum = 0L;
    private final AtomicBoolean mIsRunning = new AtomicBoolean();
    private final Listener mListener;
    /**
     * Written by the render thread after opening the renderer and read by setCommand on caller
     * threads.
     */
    private volatile boolean mIsRendererValid = true;

    /**
     * Capacity two, and setCommand clears it when full so the newest request replaces the waiting
     * ones.
     */
    private final ArrayBlockingQueue<SyncEngineRenderer.RenderRequest> mCommandToExecute =
        new ArrayBlockingQueue<SyncEngineRenderer.RenderRequest>(2);
    private final LinearTransform1D mNormalizedPixelValueTransform;
    private final FoviaVolumeDataContext mFoviaVolumeDataContext;

    public RenderStreamedThread(FoviaVolumeDataContext foviaVolumeDataContext, LinearTransform1D nornalizedPixelValueTransform,
        Listener listener) {
        mNormalizedPixelValueTransform = nornalizedPixelValueTransform;
        mFoviaVolumeDataContext = foviaVolumeDataContext;
        mListener = listener;
    }

    public void init() {
        Thread renderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Set on the render thread itself once it starts running.
                mIsRunning.set(true);
                try {
                    runLoop();
                } catch (InterruptedException e) {
                    DebugManager.getDefault().printException("Unexpected exception during render thread's run loop", e);
                }
            }
        }, "FoviaRenderThread" + mThreadNum++);
        renderThread.start();
    }

    /**
     * Opens the renderer on the render thread. If it is invalid, the thread reports an
     * unrecoverable exception instead of looping, and it closes the renderer on both paths.
     */
    private void runLoop() throws InterruptedException {
        final SyncEngineRenderer syncRenderer =
            new SyncEngineRenderer(mFoviaVolumeDataContext, mNormalizedPixelValueTransform);
        syncRenderer.open();
        mIsRendererValid = syncRenderer.isValid();
        if (mIsRendererValid) {
            doRunLoop(syncRenderer);
        } else {
            mListener.rendererException(this,
                VolumeRenderingException.createUnrecoverableException("Cannot render volume."));
        }
        try {
            syncRenderer.close();
        } catch (IOException e) {
            DebugManager.getDefault().printException("Error while closing sync renderer", e);
        }
        final String message = "Exit RenderStreamedThread";
        DebugManager.getDefault().printDebug(message);
    }

    private void doRunLoop(SyncEngineRenderer syncRenderer) {

        // True while a streamed result has been delivered and a pending render for currentRequest
        // may still be fetched.
        boolean hasRenderedResult = false;
        // Poll wait in milliseconds: 1000 while idle and 100 while streamed results are arriving.
        long queueFetchTimeout = 1000;
        RenderRequest currentRequest = null;

        while (mIsRunning.get()) {

            try {
                final RenderRequest renderParameters =
                    mCommandToExecute.poll(queueFetchTimeout, TimeUnit.MILLISECONDS);
                // Checked again after the wait so a stop during polling exits without rendering.
                if (!mIsRunning.get()) {
                    break;
                }
                boolean queueIsEmpty = renderParameters == null;

                if (!queueIsEmpty) {
                    // Receives the previous request and whether a result is outstanding, and the
                    // request to track next comes back in the result.
                    final Result result =
                        syncRenderer.renderStreamed(renderParameters, currentRequest, hasRenderedResult);
                    if (result != null) {

                        // When we start getting results, we request them at 100ms intervals
                        queueFetchTimeout = 100;

                        // The listener gets the parameters of the request held before this result,
                        // and only afterwards does currentRequest advance to the result's request.
                        processRenderedResult(result, currentRequest);
                        hasRenderedResult = true;
                        currentRequest = result.getCurrentRequest();
                    } else if (hasRenderedResult) {
                        // No new result: retrieve the pending one as if the queue were empty.
                        queueIsEmpty = true;
                    }
                }
                // For example, once request A has produced a result the wait is 100 ms, and if no
                // request arrives within it, the pending render for A is fetched and delivered and
                // the wait returns to 1000 ms.
                if (queueIsEmpty && hasRenderedResult) {
                    final Result result = syncRenderer.retrievePendingRequest(currentRequest);

                    if (result != null) {
                        processRenderedResult(result, currentRequest);
                    }
                    hasRenderedResult = false;

                    // Nothing is pending anymore, so we can poll for new requests less often.
                    queueFetchTimeout = 1000;
                }
            } catch (Throwable e) {
                // Errors do not end the loop. They are logged only while the renderer is valid,
                // then reported as staleness or as an exception that carries
                // syncRenderer.isValid().
                if (syncRenderer.isValid()) {
                    final String message = "Exception while rendering:";
                    DebugManager.getDefault().printException(message, e);
                }
                if (syncRenderer.isEngineStale()) {
                    mListener.rendererIsStale(this);
                } else {
                    mListener.rendererException(
                        this,
                        new VolumeRenderingException("Render Exception:", syncRenderer.isValid(), e));
                }
                hasRenderedResult = false;
            }
        }

    }

    /**
     * Results without an image are dropped, and the image is converted with FoviaUtils before
     * delivery.
     */
    private void processRenderedResult(Result result, RenderRequest req) {
        final VOLVISIMAGE visImage = result.getVolVisImage();
        if (visImage != null) {
            mListener.renderResult(this, req.getVolumeRenderParameters(), FoviaUtils.extractBufferedImage(visImage));
        }
    }

    /**
     * Fails once the renderer could not be opened. When two requests are already waiting, both are
     * dropped and only this one is queued.
     */
    public void setCommand(final RenderRequest command) throws VolumeRenderingException {
        checkState();
        if (!mCommandToExecute.offer(command)) {
            mCommandToExecute.clear();
            mCommandToExecute.offer(command);
        }
    }

    /**
     * The loop notices this after its current poll returns, so it stops at most one timeout later,
     * and runLoop then closes the renderer.
     */
    public void stop() {
        mIsRunning.set(false);
    }

    private void checkState() throws VolumeRenderingException {
        if (!mIsRendererValid) {
            throw VolumeRenderingException.createUnrecoverableException("Cannot render volume.");
        }
    }

    public interface Listener {
        void renderResult(RenderStreamedThread renderStreamedThread, VolumeRenderParameters param, BufferedImage image);

        void rendererIsStale(RenderStreamedThread renderStreamedThread);

        void rendererException(RenderStreamedThread renderStreamedThread, VolumeRenderingException e);
    }

}
