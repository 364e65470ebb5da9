/*
 * Cuts one frame out of packed one-bit-per-pixel overlay data and returns it padded to whole
 * 16-bit words. A byte-aligned frame comes back either as a view of the source array, when enough
 * bytes exist, or as a zero-filled copy. An unaligned frame is rebuilt byte by byte.
 */
package com.syrobex.lib.imaging;

import com.syrobex.lib.logging.DebugManager;

import java.nio.ByteBuffer;

public class BitmapOverlays {
    public static ByteBuffer extractOverlayFrameData(BitmapOverlayDescriptor descriptor, byte[] overlayData) {
        int width = descriptor.getOverlayDimension().width * descriptor.getOverlayDimension().height;
        int start = width * descriptor.getOverlayFrameIndex(); //in bits
        int byteOffset = start / 8; //the byte offset, rounded down
        // Short data only produces a warning, and missing bytes come back as zero. For a 10x10
        // frame at index 3, start is bit 300 and 400 bits, or 50 bytes, are needed.
        if (overlayData.length * 8 < start + width) {
            DebugManager.getDefault().printWarning("The overlayData does not contain all the data for the requested frame. OverlayData size:" + overlayData.length
                    + " ,FrameOffset:" + byteOffset + " ,FrameNumberOfBytes:" + width / 8);
        }
        return buildOverlayByteBuffer(overlayData, start, width);
    }

    public static ByteBuffer buildOverlayByteBuffer(byte[] overlayData, int startBitOffset, int frameBitLength) {
        // For 100 bits, (100 + 15) / 16 = 7 words, so 14 bytes; their last 12 bits come from data
        // after the frame, or are zero past its end.
        int numBytes = 2 * ((frameBitLength + 15) / 16); //round up to a whole number of 16-bit words
        if(startBitOffset % 8 == 0) {
           return getNoShiftOverlayByteBuffer(overlayData, startBitOffset, frameBitLength, numBytes);
        } else {
            return getShiftedOverlayByteBuffer(overlayData, startBitOffset, numBytes);
        }
    }

    private static ByteBuffer getShiftedOverlayByteBuffer(byte[] overlayData, int startBitOffset, int numBytes) {
        ByteBuffer result = ByteBuffer.allocate(numBytes);
        for (int i = 0; result.hasRemaining(); i++) {
            result.put(getByte(overlayData, startBitOffset + 8 * i));
        }
        result.rewind();
        return result;
    }

    private static ByteBuffer getNoShiftOverlayByteBuffer(byte[] overlayData, int startBitOffset, int frameBitLength, int numBytes) {
        int byteOffset = startBitOffset / 8;
        if (byteOffset + numBytes <= overlayData.length) {
            // The slice shares overlayData, so later writes to the array show in the returned
            // buffer.
            return ByteBuffer.wrap(overlayData, byteOffset, numBytes).slice();
        } else {
            return copyAndFillIfNeeded(overlayData, frameBitLength, byteOffset);
        }
    }

    private static byte getByte(byte[] overlayData, int bitOffset) {
        int result = 0;
        int start = bitOffset / 8;
        // Bits count from the least significant end. Offset 300 takes the high four bits of byte
        // 37 as the low half and the low four bits of byte 38 as the high half.
        int shift = bitOffset % 8;
        if (shift == 0) {
            if (overlayData.length > start) {
                result = overlayData[start];
            }
        } else {
            int leftByte = 0;
            if (overlayData.length > start + 1) {
                // Subtraction binds tighter than the shift, so this shifts by 8 - shift.
                leftByte = ((overlayData[start + 1] & 0x00FF) << 8 - shift);
            }
            int rightByte = 0;
            if (overlayData.length > start) {
                rightByte = (overlayData[start] & 0x00FF) >> shift;
            }
            result = leftByte | rightByte;
        }
        return (byte) result;
    }

    public static ByteBuffer copyAndFillIfNeeded(byte[] overlayData, int frameBitLength, int byteOffset) {
        int numBytes = 2 * ((frameBitLength + 15) / 16);
        ByteBuffer result = ByteBuffer.allocate(numBytes);
        if (byteOffset < overlayData.length) {
            result.put(overlayData, byteOffset, Math.min(numBytes, overlayData.length - byteOffset));
        }
        result.rewind();
        return result;
    }
}
