package com.syrobex.lib.rendering;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class keeps track of the positioning needed to sort active bitmap
 * overlay pixels
 * for non-empty traversal (in 'virtual scanline' order) due to the fact that
 * the bitmap overlay data are packed into continuous 16 bits blocks in the
 * underlying storage byte buffer. The tracker can also be instructed to keep
 * track of pixels found within a bounding rectangle.
 *
 *
 */
public class BitmapOverlayPositionTracker {

    /**
     * Number of bits in a block of packed overlay data.
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Finding range to report pixels for.
     */
    private final Rectangle mRoiRect;

    /**
     * Origin of the overlay where packed data in a continuous manner.
     */
    private final Rectangle mOverlayRectangle;

    /**
     * Current X position to be used by the finder.
     */
    private int mCurrentX = 0;

    /**
     * Current Y position to be used by the finder.
     */
    private int mCurrentY = 0;

    /**
     * Current block position.
     */
    private int mBlockPosition;

    /**
     * Current bit position.
     */
    private int mBitPosition;

    /**
     * Initialize the tracker with the specified overlay area and finding
     * range.
     *
     * @param overlayRectangle
     *            the area of the overlay to track
     * @param roiRect
     *            the range to report pixels for.
     */
    public BitmapOverlayPositionTracker(Rectangle overlayRectangle, Rectangle roiRect) {
        mOverlayRectangle = overlayRectangle;
        // Pixels are only reported in the part of the clip that lies inside the overlay; a clip
        // outside it gives an empty region and no pixels to scan.
        mRoiRect = mOverlayRectangle.intersection(roiRect);

        mCurrentX = mRoiRect.x;
        mCurrentY = mRoiRect.y;
        computePosition();
    }

    /**
     * Returns the block position for the current X and Y coordinates based on
     * the clipping rectangle given to this tracker.
     *
     * @return the current 16 bit block position
     */
    public int getBlockPosition() {
        return mBlockPosition;
    }

    /**
     * Returns the bit position for the current X and Y coordinates based on the
     * clipping rectangle given to this tracker.
     *
     * @return the current bit position within the current block
     */
    public int getBitPosition() {
        return mBitPosition;
    }

    /**
     * Return a new point corresponding to the pixel at the current tracked
     * position.
     *
     * @return the currently tracked pixel
     */
    public Point getCurrentPixel() {
        return new Point(mCurrentX, mCurrentY);
    }

    /**
     * Returns true if there is a pixel to be scanned for.
     *
     * @return true if there is a pixel to be scanned for.
     */
    public boolean hasPixelToScan() {
        return !mRoiRect.isEmpty() && mCurrentY < mRoiRect.y + mRoiRect.height;
    }

    /**
     * Returns true if the tracker is currently making using the provided pixel
     * when tracking. In other words, the pixel is withing the clipping range.
     * The given pixel is expressed in real overlay coordinates.
     *
     * @return true if the pixel is in the tracker's range.
     */
    public boolean contains(Point pixel) {
        return mRoiRect.contains(pixel.x, pixel.y);
    }

    /**
     * Advance position of the tracker to next logical block.
     * Implementation note: computes next block index only valid for this scan
     * line.
     */
    public void advanceToNextBlock() {
        // Check if the next block is located at the end of the scanline.
        if ((mCurrentX + (BLOCK_SIZE - mBitPosition)) >= (mRoiRect.x + mRoiRect.width)) {
            // The next block is at the start of next scanline.
            mCurrentX = mRoiRect.x;
            mCurrentY++;
            computePosition();
        } else {
            // Move to the start of the next block on this scanline.
            mCurrentX = mCurrentX + (BLOCK_SIZE - mBitPosition);
            mBlockPosition++;
            mBitPosition = 0;
        }
    }

    /**
     * Computes the block and bit positions from the current X and Y
     * coordinates of the tracker. This code has to be executed very often
     * and therefore it should be as simple as possible.
     */
    private void computePosition() {
        // Past the last row, the positions are left unchanged because hasPixelToScan already stops
        // the scan.
        if (mCurrentY >= mRoiRect.y + mRoiRect.height) {
            return;
        }
        // Row-major bit offset within the overlay. In a 20-wide overlay, pixel (3,2) is bit 43,
        // giving block 2 and bit 11.
        int dataOffset = ((mCurrentX - mOverlayRectangle.x) + ((mCurrentY - mOverlayRectangle.y) * mOverlayRectangle.width));
        mBlockPosition = dataOffset / BLOCK_SIZE;
        mBitPosition = dataOffset % BLOCK_SIZE;
    }

}
