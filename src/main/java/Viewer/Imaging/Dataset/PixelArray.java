package Viewer.Imaging.Dataset;

import MelvaVo.ShortPixelBuffer;

import com.syrobex.tools.lib.threading.LockUtilities;

public class PixelArray extends ShortPixelBuffer {
    private static boolean mAlreadyInitialized = false;
    /**
     * Only ever incremented from finalize, so the count can drift under concurrent finalization.
     */
    private static volatile int mFinalizeWithoutReleaseCount = 0;
    //: the allocated samples, null while released (the native buffer of the JNI library, in Java)
    private short[] mPixels = null;
    private static long mTotalAllocatedBytes = 0L;
    private static int mTotalAllocatedBuffers = 0;

    static {
        initialize();
    }

    /**
     * Synchronized and guarded by a flag, so the class initialization runs at most once. The
     * buffers are plain Java arrays, so no native library is loaded.
     */
    public synchronized static void initialize() {
        if (mAlreadyInitialized) {
            return;
        }
        mAlreadyInitialized = true;
    }

    /**
     * Returns the number of buffers we failed to release prior to finalize
     * This can be used to track memory leaks.
     * @return the number of buffers
     */
    public static int getFinalizeWithoutReleaseCount() {
        return mFinalizeWithoutReleaseCount;
    }

    /** returns the number of allocated native bytes in the entire heap */
    public static synchronized long getTotalAllocatedBytes() {
        return mTotalAllocatedBytes;
    }

    /** returns the number of allocated native buffers in the entire heap */
    public static synchronized int getTotalAllocatedBuffers() {
        return mTotalAllocatedBuffers;
    }

    private static synchronized void countAllocation(int size, int buffers) {
        mTotalAllocatedBytes += 2L * size * buffers;
        mTotalAllocatedBuffers += buffers;
    }

    /**
     * Constructs the image buffer
     * @param size the number of pixels in the buffer
     */
    public PixelArray(int size) {
        super(size);
    }

    /**
     * Constructs an allocated image buffer initialized with the pixel data
     * given, note that the input array is *not* retained
     * @param pixels the pixels to initialize the imagebuffer
     */
    public PixelArray(short[] pixels) {
        this(pixels.length);
        allocate();
        setPixelValues(pixels, 0, 0, pixels.length);
    }

    /**
     * Constructs an allocated image buffer by cloning data from
     * another pixel array
     * @param array the array to copy
     */
    public PixelArray(PixelArray array) {
        this(array.size());
        allocate();
        // A row byte count and stride of 1 with a buffer count of 1 copies the whole array as one
        // contiguous run.
        array.copyPixels(0, 1, this, 0, 1, array.size(), 1);
    }

    /**
     * Overridden to ensure hash code depends on object identity alone, not its
     * contents.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * note that the buffer is not initialized with pixel values; its samples start at 0
     */
    @Override
    public synchronized void allocate() {
        // A second call keeps the existing buffer, so its contents are preserved.
        if (mPixels != null) {
            return;
        }
        mPixels = new short[mImageSize];
        countAllocation(mImageSize, 1);
    }

    @Override
    public synchronized void release() {
        if (mPixels != null) {
            mPixels = null;
            countAllocation(mImageSize, -1);
        }
    }

    /**
     * Releases the imagebuffer
     */
    @Override
    public void finalize() throws Throwable {
        // Reaching finalize with a live buffer means the owner never called release. The counter
        // records that.
        if (isAllocated()) {
            release();
            mFinalizeWithoutReleaseCount++;
        }
        super.finalize();
    }

    @Override
    public synchronized boolean isAllocated() {
        return (mPixels != null);
    }

    /**
     * Sets the imagebuffer values at the specified position
     * 
     * @param values the values array
     * @param start the start offset of the image data in the array
     * @param startIndex the start offset for the new data in the Image Buffer
     * @param size the number of pixels to copy
     */
    @Override
    public synchronized void setPixelValues(short values[], int start, int startIndex, int size) {
        System.arraycopy(values, start, mPixels, startIndex, size);
    }

    /**
     * Copies data from the native buffer into a Java one
     * 
     * @param offset the offset into the native buffer to copy
     * @param out The buffer to copy pixels into
     * @param length The size of the outputted array
     * @param destStart The start offset of the copied data in the outputted array
     * @return the pixel array passed in
     */
    @Override
    public synchronized short[] getPixelValues(int offset, short[] out, int destStart, int length) {
        System.arraycopy(mPixels, offset, out, destStart, length);
        return out;
    }

    /**
     * Read data from the buffer into the short array pointed to
     * by bufferPtr
     * @param bufferPtr the native pointer to the buffer
     */
    @Override
    public synchronized void copyPixelsToShortArray(long bufferPtr) {
        throw new UnsupportedOperationException("PixelArray has no native buffer to copy to");
    }

    /**
     * Write data from the short array pointed to by bufferPtr into
     * the buffer
     * @param bufferPtr the native pointer to the buffer
     */
    @Override
    public synchronized void copyPixelsFromShortArray(long bufferPtr) {
        throw new UnsupportedOperationException("PixelArray has no native buffer to copy from");
    }

    @Override
    public synchronized int getPixel(int index) {
        return mPixels[index] & UNSIGNED_SHORT_MASK;
    }

    @Override
    public synchronized void setPixel(int index, short value) {
        mPixels[index] = value;
    }

    @Override
    public synchronized void fill(short value) {
        java.util.Arrays.fill(mPixels, value);
    }

    /**
     * Replicates data into the array to a requested size
     * 
     * @param startIndex the start offset of the array in the image buffer
     * @param pixelValues the pixel values array
     * @param startPosition the start offset of the pixels in the pixels array
     * @param length the number of pixels to copy
     * @param size the number of pixels to fill in the image buffer
     */
    @Override
    public synchronized void setReplicatedPixelValues(short pixelValues[], int startIndex, int startPosition, int length, int size) {
        for (int i = 0; i < size; i++) {
            mPixels[startIndex + i] = pixelValues[startPosition + i % length];
        }
    }

    /**
     * Mirrors each of the height rows (rowPitch samples apart) left to right, pixel by pixel; a
     * pixel is rowPitch / width samples.
     */
    @Override
    public synchronized void reverseColumns(int width, int height, int rowPitch) {
        int samples = Math.max(1, rowPitch / width);
        for (int row = 0; row < height; row++) {
            int left = row * rowPitch;
            int right = left + (width - 1) * samples;
            for (; left < right; left += samples, right -= samples) {
                for (int k = 0; k < samples; k++) {
                    short swap = mPixels[left + k];
                    mPixels[left + k] = mPixels[right + k];
                    mPixels[right + k] = swap;
                }
            }
        }
    }

    /** Turns the height rows (rowPitch samples apart) upside down. */
    @Override
    public synchronized void reverseRows(int width, int height, int rowPitch) {
        short[] swap = new short[rowPitch];
        for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
            System.arraycopy(mPixels, top * rowPitch, swap, 0, rowPitch);
            System.arraycopy(mPixels, bottom * rowPitch, mPixels, top * rowPitch, rowPitch);
            System.arraycopy(swap, 0, mPixels, bottom * rowPitch, rowPitch);
        }
    }

    /**
     * Both objects are locked through LockUtilities instead of nested synchronized blocks, so the
     * lock order between the two arrays is left to that utility.
     */
    @Override
    public void copyPixels(final int pixelIndex, final int numRowBytes, final ShortPixelBuffer destination, final int destPixelIndex,
            final int destRowStride, final int bufferLength, final int bufferCount) {
        // Only another PixelArray can be a destination, because the native copy needs its native
        // buffer.
        if (destination == null) {
            throw new NullPointerException("Destination cannot be null");
        } else if (!(destination instanceof PixelArray)) {
            throw new UnsupportedOperationException("Can only copy into a PixelArray");
        }
        LockUtilities.runWithTwoLocks(this, destination, new Runnable() {
            @Override
            public void run() {
                nativeCopyPixels(pixelIndex, numRowBytes, (PixelArray)destination, destPixelIndex, destRowStride, bufferLength, bufferCount);
            }});
    }

    /**
     * Copies bufferLength elements of bufferCount samples each: element i is read at element
     * pixelIndex + i * numRowBytes and written at element destPixelIndex + i * destRowStride.
     */
    private void nativeCopyPixels(int pixelIndex, int numRowBytes, PixelArray destination, int destPixelIndex, int destRowStride, int bufferLength, int bufferCount) {
        for (int i = 0; i < bufferLength; i++) {
            System.arraycopy(mPixels, (pixelIndex + i * numRowBytes) * bufferCount,
                    destination.mPixels, (destPixelIndex + i * destRowStride) * bufferCount, bufferCount);
        }
    }

    /** As nativeCopyPixels, into ints, the samples read as unsigned. */
    @Override
    public synchronized void copyPixelsToInt(int x, int y, int[] destBuffer, int destOffset, int destRowPitch, int numPixels,
            int numRows) {
        for (int i = 0; i < numPixels; i++) {
            for (int k = 0; k < numRows; k++) {
                destBuffer[(destOffset + i * destRowPitch) * numRows + k] = mPixels[(x + i * y) * numRows + k] & UNSIGNED_SHORT_MASK;
            }
        }
    }

    @Override
    public void copyPixelsToShort(int x, int y, short[] destBuffer, int destOffset, int destRowPitch, int numPixels, int numRows) 
    {
        // A temporary buffer is allocated on every call. For example, 512 pixels by 4 rows needs
        // 2048 ints.
        copyPixelsToShort(x,y,destBuffer,destOffset,destRowPitch,numPixels,numRows,new int[numRows*numPixels]);
    }

    @Override
    public void copyPixelsToShort(int x, int y, short[] destBuffer, int destOffset, int destRowPitch, int numPixels, int numRows, int tempBuffer[]) 
    {
        // The temporary int buffer is filled contiguously from index 0; destOffset and
        // destRowPitch are applied when the loop below writes the short destination.
        copyPixelsToInt(x, y, tempBuffer, 0, 1, numPixels, numRows);
        // The narrowing cast keeps only the low 16 bits of each int.
        for (int i=0; i<numPixels; i++) for (int k=0; k<numRows; k++) destBuffer[(destOffset + i*destRowPitch)*numRows + k] = (short)tempBuffer[i*numRows + k];
    }
}
