/*
 * Provides a base for renderers bound to a FoviaVolumeDataContext whose native resources are
 * created lazily. A renderer starts out disposed, and checkState calls init to create resources
 * whenever it is disposed. dispose releases them once per init, close disables the renderer for
 * good after disposing, and subclasses supply createResources and releaseResources.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderer;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;

import java.io.IOException;

public abstract class FoviaVolumeRenderer implements VolumeRenderer {
    private volatile boolean mIsClosed = false;
    /**
     * Starts true so the first checkState triggers init.
     */
    private boolean mIsDisposed = true;
    public FoviaVolumeDataContext mFoviaVolumeDataContext;
    public final LinearTransform1D mNormalizedPixelValueTransform ;

    public FoviaVolumeRenderer(FoviaVolumeDataContext volumeDataContext,
        LinearTransform1D normalizedPixelValueTransform) {
        this.mFoviaVolumeDataContext = volumeDataContext;
        this.mNormalizedPixelValueTransform = normalizedPixelValueTransform;
    }

    @Override
    public void changeVolumeDataContext(VolumeDataContext volumeDataContext) {
        // Disposing after the swap makes the next checkState create resources against the new
        // context.
        mFoviaVolumeDataContext = (FoviaVolumeDataContext) volumeDataContext;
        try {
            dispose();
        } catch (IOException e) {
            // ignore, we are going to recreate the renderer.
        }
    }

    @Override
    public final void dispose() throws IOException {
        // Repeated calls do nothing, so releaseResources runs at most once per init.
        if (mIsDisposed) {
            return;
        }
        mIsDisposed = true;
        releaseResources();
    }

    @Override
    public final void close() throws IOException {
        if (mIsClosed) {
            return;
        }
        mIsClosed = true;
        dispose();
    }

    public abstract void createResources() throws VolumeRenderingException;

    public abstract void releaseResources();

    /**
     * Call before each use: it throws IllegalStateException after close and re-initializes after
     * dispose.
     */
    public void checkState() throws VolumeRenderingException {
        if (mIsClosed) {
            throw new IllegalStateException("Cannot use a renderer after was closed!");
        }
        if (mIsDisposed) {
            init();
        }
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public final void init() throws VolumeRenderingException {
        // A missing or disconnected context stops initialization before any resources are created.
        if (mFoviaVolumeDataContext == null || !mFoviaVolumeDataContext.isConnected()) {
            throw new VolumeRenderingException("Not connected to a Volume Rendering Service",
                    false, new IOException());
        }
        // The flag is cleared before createResources runs, so dispose will call releaseResources
        // even if creation throws.
        mIsDisposed = false;
        createResources();
    }

}
