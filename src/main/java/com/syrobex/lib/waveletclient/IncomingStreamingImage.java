package com.syrobex.lib.waveletclient;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.ImageFormat;

import java.nio.ByteBuffer;

/**
 * Provides the interface for working with an image that is partially or not yet received over the wire from a wavelet
 * server.
 *
 */
public interface IncomingStreamingImage {
    ImageId getImageId();

    int getImageHeight();

    int getImageNumberOfComponents();

    int getImageBitDepth();

    int getImageWidth();

    ImageFormat getImageFormat();

    long getImageCompressedSize();

    double getImageQuality();

    double getCompressionFraction();

    long getBytesTransferred();

    double getBytesRequested();

    boolean isStreamingComplete();

    /**
     * Indicates that the image needs to be returned to full resolution. Used if the image was initially spawned at
     * reduced resolution. This request is only submitted to the server when serializeRoi is called so monitor
     * haveRoiRequest().
     */
    void requestFullImage();

    boolean isReleased();

    boolean isOpen();

    /**
     * The placeholder throws here, so callers must swap it for the final image first.
     */
    boolean setOwnerThread(Thread ownerThread);

    /**
     * Callers of the JPEG form must pass a fader width of 1 and a centre of 0.
     */
    void decompressImage(WritableImageBuffer sharedBuffer, int offset, double faderWiddth, double faderCenter)
            throws StreamingImageException;

    void serializeImage(ByteBuffer buffer) throws StreamingImageException;

    boolean haveRoiRequest();

    /**
     * Call only while haveRoiRequest() is true; otherwise implementations may throw.
     */
    int serializeRoi(byte[] buffer, int offset) throws StreamingImageException;

    /**
     * Attempts to close the connection to the image so that image data is no longer accessible. An image server error
     * may be thrown if there is a problem with the close request on the server.
     *
     *
     * @throws StreamingImageException
     */
    void close() throws StreamingImageException;
}
