/*
 * Wraps one native render engine context so that calls through it run one at a time and a failed
 * call invalidates the engine for good. Each forwarding method claims the processing flag through
 * checkState, delegates, and clears the flag in its finally block. An IOException from the context
 * also clears the flag early and triggers releaseSessionResources before being rethrown. Release
 * happens once: it waits for an in-flight call, removes the engine from its parent, and frees the
 * native context only while the parent is connected.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrc.hdrcRenderEngineContext;
import com.fovia.hdrcsrv.POINT;
import com.fovia.hdrcsrv.RAYSTOPINFO;
import com.fovia.hdrcsrv.RENDER_PARAMS;
import com.fovia.hdrcsrv.VOLVISIMAGE;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FoviaRenderEngine {

    private final hdrcRenderEngineContext mRenderEngineContext;
    /**
     * Starts true for a real context and turns false only once, in the no-argument constructor or
     * at the start of releaseSessionResources.
     */
    private final AtomicBoolean mIsValid = new AtomicBoolean(true);
    /**
     * True while a forwarded call runs; a second concurrent call fails at once instead of waiting.
     */
    private final AtomicBoolean mIsProcessing = new AtomicBoolean(false);
    private final FoviaVolumeDataContext mParent;

    public FoviaRenderEngine(hdrcRenderEngineContext renderEngineContext, FoviaVolumeDataContext parent) {
        assert (renderEngineContext != null) : "Must have a valid renderEngineContext";
        DebugManager.getDefault().printDebug(hashCode() + "] Created FoviaRenderEngine");

        mRenderEngineContext = renderEngineContext;
        mParent = parent;
    }

    /**
     * A placeholder that is invalid from the start: forwarding calls throw IOException from
     * checkState, and releaseSessionResources returns at once, so the null context and parent are
     * never touched.
     */
    public FoviaRenderEngine() {
        DebugManager.getDefault().printDebug(hashCode() + "] Created invalid FoviaRenderEngine");
        mIsValid.set(false);
        mRenderEngineContext = null;
        mParent = null;
    }

    public boolean isValid() {
        return mIsValid.get();
    }

    /**
     * Delegates to {@code hdrcRenderEngineContext.setFramesPerPhase}.
     */
    public void setFramesPerPhase(int maxFrames) throws IOException {
        checkState();
        try {
            mRenderEngineContext.setFramesPerPhase(maxFrames);
        } catch (IOException e) {
            // Cleared before releasing because releaseSessionResources spins while the flag is
            // set; left set, this thread would wait on itself forever.
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void shootRayFast(POINT[] rayOriginOut, RAYSTOPINFO[] rayStopPointOut, int nRays) throws IOException {
        checkState();
        try {
            mRenderEngineContext.shootRayFast(rayOriginOut, rayStopPointOut, nRays);
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void renderStreamed(VOLVISIMAGE showToThisWin, FoviaRenderParams renderParams, VOLVISIMAGE lastKnownImage,
            boolean exitRenderingWImage) throws IOException {
        checkState();
        try {
            // A null wrapper reaches the native call as null parameters.
            RENDER_PARAMS params = (renderParams == null) ? null : renderParams.getRenderParams();
            mRenderEngineContext.renderStreamed(showToThisWin, params, lastKnownImage, exitRenderingWImage);
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public boolean isRenderingFinished() throws IOException {
        checkState();
        try {
            return mRenderEngineContext.isRenderingFinished();
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void setRenderParams(FoviaRenderParams renderParams) throws IOException {
        checkState();
        try {
            // A null renderParams here throws NullPointerException, which is not an IOException,
            // so the engine stays valid and only the flag is cleared.
            mRenderEngineContext.setRenderParams(renderParams.getRenderParams());
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void render(VOLVISIMAGE sourceRenderSurface, VOLVISIMAGE renderedImage) throws IOException {
        checkState();
        try {
            mRenderEngineContext.render(sourceRenderSurface, renderedImage);
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void renderStreamed(VOLVISIMAGE sourceRenderSurface, RENDER_PARAMS renderParams, VOLVISIMAGE renderedImage)
            throws IOException {
        checkState();
        try {
            mRenderEngineContext.renderStreamed(sourceRenderSurface, renderParams, renderedImage);
        } catch (IOException e) {
            mIsProcessing.set(false);
            releaseSessionResources();
            throw e;
        } finally {
            mIsProcessing.set(false);
        }
    }

    public void releaseSessionResources() throws IOException {
        // The compare-and-set lets exactly one caller perform the release; later callers return at
        // once, and new forwarding calls are rejected by checkState.
        if (!mIsValid.compareAndSet(true, false)) {
            return;
        }
        // Polls every 10 ms until a call on another thread finishes, so the native context is not
        // released underneath it; interrupts do not end the wait.
        while (mIsProcessing.get()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // do nothing and continue to check
            }
        }
        DebugManager.getDefault().printDebug(hashCode() + "] FoviaRenderEngine.releaseSessionResources ");
        // The engine is detached from its parent even when the parent is disconnected and the
        // native context is left alone.
        mParent.removeFoviaRenderEngine(this);
        if (mParent.isConnected()) {
            mRenderEngineContext.releaseSessionResources();
        } else {
            DebugManager.getDefault().printWarning(
                    "Not releasing hdrcRenderEngineContext because not connected to a VRS.");
        }
    }

    /**
     * The processing flag is claimed before validity is checked and is cleared again when the
     * engine is invalid; callers invoke this before their try, so their finally clears only a
     * flag they hold.
     */
    private void checkState() throws IOException {
        if (!mIsProcessing.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot process more then one call ");
        }
        if (!mIsValid.get()) {
            mIsProcessing.set(false);
            throw new IOException("Render engine is not valid");
        }
    }
}
