/*
 * Callbacks for asynchronous rendering: a stale render, a new image, or a render failure.
 */
package com.syrobex.volumerendering.lib.client;

public interface ImageAsyncRenderListener {
    void renderIsStale();
    void newImageAvailable();
    void renderException(VolumeRenderingException exception);
}
