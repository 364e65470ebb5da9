package Viewer.Imaging.Dataset;

import MelvaVo.ImageBuffer2;

import com.syrobex.tools.lib.threading.LockUtilities;

public class PixelArray extends ImageBuffer2 {
    private static boolean mAlreadyInitialized = false;
    /**
     * Only ever incremented from finalize, so the count can drift under concurrent finalization.
     */
    private static volatile int mFinalizeWithoutReleaseCount = 0;
    private long mNativePointer = 0L;

    static {
        initialize();
    }

    /**
     * Synchronized and guarded by a flag, so the native library loads and its class initialization
     * runs at most once.
     */
    public synchronized static void initialize() {
        if (mAlreadyInitialized) {
            return;
        }
        System.loadLibrary("MelvaVoJNI");
        nativeInitClass();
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

    private static native void nativeInitClass();

    /** returns the number of allocated native bytes in the entire heap */
    public static native long getTotalAllocatedBytes();

    /** returns the number of allocated native buffers in the entire heap */
    public static native int getTotalAllocatedBuffers();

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
     * note that the native buffer is not initialized so its values will have
     * undefined content
     */
    @Override
    public synchronized void allocate() {
        // A second call keeps the existing buffer, so its contents are preserved.
        if (mNativePointer != 0) {
            return;
        }
        mNativePointer = nativeAllocate(mImageSize);
    }

    @Override
    public synchronized void release() {
        long pointer = mNativePointer;
        mNativePointer = 0;
        nativeRelease(pointer);
    }

    private native long nativeAllocate(int size);
    private native void nativeRelease(long pointer);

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
        return (mNativePointer != 0);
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
    public synchronized native void setPixelValues(short values[], int start, int startIndex, int size);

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
        nativeGetPixelValues(offset, out, destStart, length);
        return out;
    }

    private native void nativeGetPixelValues(int offset, short[] out, int destStart, int length);

    /**
     * Read data from the buffer into the short array pointed to
     * by bufferPtr
     * @param bufferPtr the native pointer to the buffer
     */
    @Override
    public synchronized native void copyPixelsToShortArray(long bufferPtr);

    /**
     * Write data from the short array pointed to by bufferPtr into
     * the buffer
     * @param bufferPtr the native pointer to the buffer
     */
    @Override
    public synchronized native void copyPixelsFromShortArray(long bufferPtr);

    @Override
    public synchronized native int getPixel(int index);

    @Override
    public synchronized native void setPixel(int index, short value);

    @Override
    public synchronized native void fill(short value);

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
    public synchronized native void setReplicatedPixelValues(short pixelValues[], int startIndex, int startPosition, int length, int size);

    @Override
    public synchronized native void reverseColumns(int width, int height, int rowPitch);

    @Override
    public synchronized native void reverseRows(int width, int height, int rowPitch);

    /**
     * Both objects are locked through LockUtilities instead of nested synchronized blocks, so the
     * lock order between the two arrays is left to that utility.
     */
    @Override
    public void copyPixels(final int pixelIndex, final int numRowBytes, final ImageBuffer2 destination, final int destPixelIndex,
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

    private native void nativeCopyPixels(int pixelIndex, int numRowBytes, PixelArray destination, int destPixelIndex, int destRowStride, int bufferLength, int bufferCount);

    @Override
    public synchronized native void copyPixelsToInt(int x, int y, int[] destBuffer, int destOffset, int destRowPitch, int numPixels,
            int numRows);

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
        // destOffset and destRowPitch are applied to the temporary int buffer, while the loop
        // below copies only the first numPixels*numRows values from index 0. The short destination
        // therefore receives them unshifted.
        copyPixelsToInt(x, y, tempBuffer, destOffset, destRowPitch, numPixels, numRows);
        // The narrowing cast keeps only the low 16 bits of each int.
        for (int i=0; i<numPixels*numRows; i++) destBuffer[i] = (short)tempBuffer[i];
    }
}
