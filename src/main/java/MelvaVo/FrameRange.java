package MelvaVo;

import org.apache.commons.lang.math.IntRange;

/**
 * An inclusive index range together with a range one step wider on each side, used to
 * determine whether two ranges overlap or touch.
 */
public class FrameRange
{

    private final int frameIndex;
    /**
     * Starts at 0 and is not set by the constructor; merge copies it explicitly.
     */
    private int selectedFrame = 0;
    private final IntRange range;
    private final IntRange extendedRange;

    /**
     * Constructs the FrameRange instance.
     * 
     * @param start
     *            the starting range.
     * @param end
     *            the ending range (inclusive).
     * @param frameIndex
     *            the frame index.
     */
    public FrameRange(int start, int end, int frameIndex)
    {
        // IntRange swaps its arguments when start > end, so the range is always ordered.
        this.range = new IntRange(start, end);
        // One wider on each side so ranges that merely touch count as overlapping. 3–5 widens to
        // 2–6, which meets 6–8.
        this.extendedRange = new IntRange(start - 1, end + 1);
        this.frameIndex = frameIndex;
    }

    private void setSelectedFrame(int selectedFrame)
    {
        this.selectedFrame = selectedFrame;
    }

    /**
     * Merges with a range that follows this one: the result keeps this start, takes
     * the end of the given range and copies this selected frame.
     * 
     * @param overlap
     *            the {@link FrameRange} whose end is used.
     * @return the merged {@link FrameRange}.
     */
    public FrameRange merge(FrameRange overlap)
    {
        // No check that the given range follows this one. 3–5 merged with 6–8 gives 3–8, keeping
        // this frame index and selected frame.
        FrameRange merged = new FrameRange(getStart(), overlap.getEnd(), frameIndex);
        merged.setSelectedFrame(getSelectedFrame());
        return merged;
    }

    /**
     * @return the beginning index (inclusive).
     */
    public int getStart()
    {
        return range.getMinimumInteger();
    }

    /**
     * @return the ending index (inclusive). 
     */
    public int getEnd()
    {
        return range.getMaximumInteger();
    }
    
    /**
     * @return the intrange.
     */
    public IntRange getRange()
    {
        return this.range;
    }

    /**
     * @return the length of the range.
     */
    public int getLength()
    {
        // Inclusive count: 3–5 has length 3.
        return getEnd() - getStart() + 1;
    }

    /**
     * @return the index of the selected frame.
     */
    public int getSelectedFrame()
    {
        return selectedFrame;
    }

    private boolean overlaps(FrameRange frameRange)
    {
        // Testing the widened range of each side makes the result symmetric. A gap of one index,
        // as in 3–5 and 7–9, is not an overlap.
        return frameRange.range.overlapsRange(range) || 
               frameRange.extendedRange.overlapsRange(range) ||
               frameRange.range.overlapsRange(extendedRange); 
    }
    
    /**
     * Helper method to determine if ranges overlap.
     * 
     * @param frameRange 
     * 		the range to test.
     * @return
     * 		true if range overlaps, false otherwise.
     */
    public static boolean isOverlapping(FrameRange frameRange, FrameRange frameRange2)
    {
        return frameRange.overlaps(frameRange2);
    }

    /**
     * Sets the selected frame of the given range.
     * 
     * @param frameRange
     *            the range to set.
     * @param index
     *            the index to set it to.
     */
    public static void setSelected(FrameRange frameRange, int index)
    {
        frameRange.setSelectedFrame(index);
    }

    /**
     * Gets the frame index of the given range.
     * 
     * @return the index.
     */
    public static int getFrameIndex(FrameRange frameRange)
    {
        return frameRange.frameIndex;
    }
}
