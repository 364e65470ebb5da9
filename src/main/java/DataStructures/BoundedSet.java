package DataStructures;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that takes no more than a given number of elements; adding to a full set adds nothing.
 */
public class BoundedSet<E> extends AbstractSet<E>
{
    private final Set<E> mSet;
    private final int mMaxSize;

    /**
     * @param set The set that holds the elements, which decides their order
     * @param maxSize The most elements the set takes
     */
    public BoundedSet(Set<E> set, int maxSize)
    {
        mSet = set;
        mMaxSize = maxSize;
    }

    /** @return How many more elements the set takes. */
    public int availableCapacity()
    {
        // Kept at zero or more, because the given set may already hold more than maxSize.
        return Math.max(0, mMaxSize - mSet.size());
    }

    public boolean isFull()
    {
        // A maxSize of zero or less makes the set always full.
        return mSet.size() >= mMaxSize;
    }

    @Override
    public boolean add(E element)
    {
        // A full set returns false even for an element it already holds, without asking the
        // wrapped set.
        return !isFull() && mSet.add(element);
    }

    @Override
    public Iterator<E> iterator()
    {
        return mSet.iterator();
    }

    @Override
    public int size()
    {
        return mSet.size();
    }
}
