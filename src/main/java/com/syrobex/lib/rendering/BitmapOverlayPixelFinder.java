package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.imaging.BitmapOverlayDescriptor;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the stream of active pixel bits of a bitmap overlay. The lookup
 * overlay pixels is performed so that the pixel are returned in a 'virtual
 * scanline' order. In other words, pixels are sorted from left to right and top
 * to bottom and then grouped into 'virtual scanlines', one group per 16 bit
 * block of overlay data.
 *
 * The area to restrict the search to can be specified to the constructor of
 * this class.
 *
 *
 * @see BitmapOverlay
 */
public class BitmapOverlayPixelFinder {

    /*
     * Implementation note: this class is most likely to be used in performance
     * critical portions of the rendering process.
     *
     * It is important to reuse whenever possible the member variable since
     * those will be intensively in use for each scanline. It is important to
     * know and understand the cost of java code while writing code for this
     * class.
     */

    /**
     * The area covered by the overlay, derived from its origin and dimension.
     */
    private final Rectangle mOverlayRectangle;

    /**
     * The overlay bitmap data expressed as a short buffer. The use of short
     * buffer is intentional here, it becomes convenient to shift and use short
     * built-in instead of inserting an expensive asByteBuffer.getShort()
     * method call in the middle of the critical rendering operation.
     */
    private final ShortBuffer mOverlayDataBuffer;

    /**
     * Implement the logic to track the current position the traversal of the
     * bitmap overlay.
     */
    private final BitmapOverlayPositionTracker mPositionTracker;

    /**
     * Construct a new bitmap overlay pixel finder on the given bitmap overlay
     * restricted to the given area.
     *
     * @param overlay
     *            the bitmap overlay whose active pixels to find
     * @param clip
     *            the area to restrict results to, values outside of this
     *            rectangle will not be considered
     */
    public BitmapOverlayPixelFinder(final BitmapOverlay overlay, Rectangle clip) {
        mOverlayRectangle = getOverlayRectangle(overlay.getDescriptor());
        mOverlayDataBuffer = getOverlayDataAsShortBuffer(overlay.getOverlayData());
        mPositionTracker = new BitmapOverlayPositionTracker(mOverlayRectangle, clip);
    }

    /**
     * Convert from a byte buffer to a short buffer. This will order the buffer
     * into little endian mode. This is required since the least significant
     * byte numbered 0, should be given first to Java when viewing it as a
     * short.
     *
     * @param byteBuffer
     *            buffer in bytes
     * @return buffer in short
     */
    public static ShortBuffer getOverlayDataAsShortBuffer(ByteBuffer byteBuffer) {
        // Changes the byte order of the caller's buffer as well, not just of the returned view.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.asShortBuffer();
    }

    /**
     * Construct a new bitmap overlay pixel finder on the whole area of the
     * given bitmap overlay.
     *
     * @param overlay
     *            the bitmap overlay whose active pixels to find
     */
    public BitmapOverlayPixelFinder(final BitmapOverlay overlay) {
        this(overlay, getOverlayRectangle(overlay.getDescriptor()));
    }

    /**
     * Return a list of the next pixels to be rendered in the order of
     * traversal. In other words, the pixels are listed from left to right
     * top to bottom in the buffer. Null is returned if virtual scanlines have
     * reached the end of the buffer.
     *
     * @return a non-empty list containing pixels to render, null if all pixels
     *         have been fetched.
     */
    public List findNextActivePixels() {
        while (mOverlayDataBuffer.hasRemaining() && mPositionTracker.hasPixelToScan()) {
            short activeBlock =
                    mOverlayDataBuffer.get(mPositionTracker.getBlockPosition());

            // A zero block has no active bits, so the whole block is skipped without building a
            // list.
            if (activeBlock == 0) {
                // Fast forward 'activeBlocks[x] == 0'
                // Compute the next block index only valid for this scanline.
                mPositionTracker.advanceToNextBlock();
            } else {
                List activePixels = getActivePixels(activeBlock,
                                               mPositionTracker.getCurrentPixel(),
                                               (byte)mPositionTracker.getBitPosition());

                // Advance before returning so the next call resumes at the following block.
                mPositionTracker.advanceToNextBlock();

                if (!activePixels.isEmpty()) {
                    return activePixels;
                }
            }
        }
        return null;
    }

    /**
     * Return a list of all the active pixels for the specified block.
     *
     * @param block
     *            one current active block in the bitmap.
     * @param currentPixel
     *            the pixel corresponding to the current bit position.
     * @param startBitMod
     *            the value from which to start at bit from, in most cases this
     *            will be zero unless the finder is starting in the middle of
     *            the bitmap data.
     * @return a list containing all the active pixel found in this block. This
     *         list can be empty, if no active pixels are found.
     */
    private List getActivePixels(short block, Point currentPixel, byte startBitMod) {
        List pixelList = new ArrayList(16);
        // Starts at the current bit so bits before the region's left edge in the first block are
        // skipped; the pixel offset is relative to that start.
        for (byte x = startBitMod; x < 16; x++) {
            if (isPixelActive(block, x)) {
                Point pixel = new Point(currentPixel);
                pixel.translate(x - startBitMod, 0);

                // Add pixel if it is in the finding range.
                if (mPositionTracker.contains(pixel)) {
                    pixelList.add(pixel);
                }
            }
        }
        return pixelList;
    }

    /**
     * Bits are little-endian order to conform to DICOM bit packing. The bit
     * position is 0-based.
     *
     * @param bits
     *            a 16 bit block of the binary bitmap.
     * @param bit
     *            the bit to check for active pixel(s).
     * @return true is the pixel is active, false otherwise.
     */
    private static boolean isPixelActive(short bits, byte bit) {
        return ((bits >> bit) & 1) == 1;
    }

    /**
     * Returns the overlay region on the buffer that makes up the active area.
     *
     * @return the overlay rectangular region on the image.
     */
    private static Rectangle getOverlayRectangle(BitmapOverlayDescriptor descriptor) {
        Point origin = new Point(descriptor.getOverlayOrigin());
        // The descriptor origin is treated as one-based; shifting by one gives zero-based
        // coordinates, so an origin of (1,1) maps to (0,0).
        origin.translate(-1, -1);
        return new Rectangle(origin, descriptor.getOverlayDimension());
    }

}
