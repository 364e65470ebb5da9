package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;

public interface VolumeRenderer
{
    /**
     * Render the last requested chunk of data, but do not accept new rendering requests while
     * this is going on. Ideally this is used to get back the results of a sequence of camera
     * moves all of which were faster than the render time of the remote host.
     *
     * @param g2d The Graphics to which to render.
     * @param renderSize The size of the area to which to render.
     * @param doFullRender Whether to wait for "more final" data.
     * @return The render parameters in effect for the render, or null if no render took place.
     * @throws VolumeRenderingException If there was some problem with the volume rendering remote service.
     */
    VolumeRenderParameters renderLast(Graphics2D g2d, Dimension renderSize, boolean doFullRender)
            throws VolumeRenderingException;

    /**
     * Request an interactive render operation and immediately execute it, locking up the calling
     * thread until the data is back. This function will honour the requests to stop
     * generating new renders, but will silently break the lock in the event an exception occurs
     * during the render operation itself.
     *
     * @param g2d The Graphics to which to render.
     * @param params The render parameters to request.
     * @param renderSize The size of the area to which to render.
     * @throws VolumeRenderingException If there was some problem with the volume rendering remote service.
     */
    void renderNowInteractive(
            Graphics2D g2d,
            VolumeRenderParameters params,
            Dimension renderSize)
            throws VolumeRenderingException;

    /**
     * Request a final render operation and immediately execute it, locking up the calling
     * thread until the data is back. This function will honour the requests to stop
     * generating new renders, but will silently break the lock in the event an exception occurs
     * during the render operation itself.
     *
     * @param g2d The Graphics to which to render.
     * @param params The render parameters to request.
     * @param renderSize The size of the area to which to render.
     * @throws VolumeRenderingException If there was some problem with the volume rendering remote service.
     */
    void renderNowFinal(
            Graphics2D g2d,
            VolumeRenderParameters params,
            Dimension renderSize)
            throws VolumeRenderingException;

    /**
     * Non-blocking counterparts of renderNowInteractive and renderNowFinal; renderLast draws the
     * most recent of these requests.
     */
    void renderRequestInteractive(VolumeRenderParameters params, Dimension renderSize) throws VolumeRenderingException;
    void renderRequestFinal(VolumeRenderParameters params, Dimension renderSize) throws VolumeRenderingException;

    /**
     * Lets the renderer switch to a reloaded or moved volume while it stays in use.
     */
    void changeVolumeDataContext(VolumeDataContext volumeDataContext);

    void setImageRenderListener(ImageAsyncRenderListener listener);

    /**
     * Close this renderer.
     */
    void dispose() throws IOException;

    void close() throws IOException;

    /**
     * Synchronous form of the listener overload below.
     */
    Coordinate4D getWorldCoordinate(Point2D dcmPoint2D);

    /**
     * Gets the world coordinate for the specified point on the image and passes it to the listener.
     *
     * @param dcmPoint The point.
     * @param listener The listener to call.
     */
    void getWorldCoordinate(Point2D dcmPoint, CallListener listener);

    /**
     * Tells callers whether the renderNow methods block; code that checks it can choose the
     * request methods otherwise.
     */
    boolean isSynchronousRenderer();

    boolean isModified();
}
