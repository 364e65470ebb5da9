package MelvaVo;

/**
 * An inclusive range of whole numbers, first to last: one run of pixels in a row.
 */
public class InclusiveIntRange
{
    private final int first;
    private final int last;

    public InclusiveIntRange(int first, int last)
    {
        this.first = first;
        this.last = last;
    }

    public int getFirst()
    {
        return first;
    }

    public int getLast()
    {
        return last;
    }

    /**
     * The number of values from first to last, both included; zero or less when last is before
     * first.
     */
    public int getCount()
    {
        // Example: 5 to 7 gives 3, and 5 to 5 gives 1. Very wide ranges, such as Integer.MIN_VALUE
        // to Integer.MAX_VALUE, overflow int.
        return last - first + 1;
    }
}
