package DataStructures;

/**
 * Array helpers.
 */
public final class Arrays
{
    private Arrays()
    {
    }

    /**
     * Copies tuples of consecutive elements from one array to another, each side stepping by
     * its own stride between tuple starts: for example a plane of samples into every third
     * element of an interleaved array.
     * @param srcStride Elements from one tuple's start to the next in the source
     * @param destStride Elements from one tuple's start to the next in the destination
     * @param count The number of tuples
     * @param tupleLength The elements in one tuple
     */
    public static void copyTuples(short[] src, int srcPos, int srcStride, short[] dest, int destPos, int destStride,
        int count, int tupleLength)
    {
        for (int i = 0; i < count; i++)
        {
            // Tuple i starts at srcPos + i * srcStride and goes to destPos + i * destStride. For
            // example, count 3, tupleLength 1, srcStride 1, destStride 3 and destPos 0 put
            // src[0..2] into dest[0], dest[3] and dest[6]. A tuple out of range makes
            // System.arraycopy throw, and the earlier tuples stay copied. A count of zero or less
            // copies nothing.
            System.arraycopy(src, srcPos + i * srcStride, dest, destPos + i * destStride, tupleLength);
        }
    }
}
