package MelvaVo;

/**
 * Holds the raw pixel values of an image as shorts.
 */
public abstract class ShortPixelBuffer
{
    /** A mask to get a short value as an unsigned short. */
    public static final int UNSIGNED_SHORT_MASK = 0xFFFF;

    /**
     * Counted in shorts: a 512 x 512 image of 16-bit pixels gives 262144 here, and twice that in
     * bytes.
     */
    public int mImageSize = 0; // size in shorts, not bytes

    /**
     * The size is stored as given, with no range check, so zero or negative values are kept.
     */
    public ShortPixelBuffer(int imageSize)
    {
        // Only records the size. The storage is created separately by allocate.
        mImageSize = imageSize;
    }

    /**
     * Backing storage has its own lifecycle. allocate and release can follow construction, and
     * isAllocated reports which state applies.
     */
    abstract public void allocate();

    abstract public void release();

    abstract public boolean isAllocated();

    /**
     * Get the size, in <b>shorts</b>, of this buffer.
     * 
     * @return the size, in <b>shorts</b>, of this buffer
     */
    synchronized public int size()
    {
        // Returns the constructor's value unless the public mImageSize field has been reassigned
        // since.
        return mImageSize;
    }

    abstract public void setPixelValues(short sourceData[], int startingDataIndex,
        int startingBufferIndex, int linearRunLength);

    abstract public short[] getPixelValues(int startingBufferIndex, short targetBuffer[],
        int startingTargetIndex, int linearRunLength);

    /**
     * Returns int rather than short, so it can hold an unsigned value. Example: the short -1
     * masked with UNSIGNED_SHORT_MASK is 65535.
     */
    abstract public int getPixel(int bufferIndex);

    abstract public void setPixel(int bufferIndex, short pixelValue);

    abstract public void fill(short fillValue);

    abstract public void setReplicatedPixelValues(short sourceBuffer[], int valuesOffset,
        int startingBufferIndex, int bufferLength, int replicationIndex);

    abstract public void reverseColumns(int startingX, int startingY, int rows);

    abstract public void reverseRows(int startingX, int startingY, int columns);

    abstract public void copyPixels(int destX, int destY, ShortPixelBuffer src, int srcX, int srcY,
        int width, int height);
    
    abstract public void copyPixelsToInt(int srcX, int srcY, int[] dest, int offset, int width,
            int height, int channel);
    
    abstract public void copyPixelsToShort(int srcX, int srcY, short[] dest, int offset, int width,
            int height, int pixelSize);

    abstract public void copyPixelsToShort(int srcX, int srcY, short[] dest, int offset, int width,
            int height, int channel, int[] lutLong);

    abstract public void copyPixelsToShortArray(long startingBufferIndex);

    abstract public void copyPixelsFromShortArray(long byteBuffer);
}
