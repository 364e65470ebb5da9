/*
 * Keeps two final values side by side: equals compares each slot with that value's own equals, two
 * nulls count as equal, and hashCode mixes the same two slots, so equal pairs always hash alike.
 */
package DataStructures;

/**
 * Two values held together. Pairs are equal when both their values are.
 */
public class Pair<A, B>
{
    private final A mFirst;
    private final B mSecond;

    public Pair(A first, B second)
    {
        mFirst = first;
        mSecond = second;
    }

    public static <A, B> Pair<A, B> newPair(A first, B second)
    {
        return new Pair<A, B>(first, second);
    }

    public A getFirst()
    {
        return mFirst;
    }

    public B getSecond()
    {
        return mSecond;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Pair))
        {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return (mFirst == null ? other.mFirst == null : mFirst.equals(other.mFirst))
            && (mSecond == null ? other.mSecond == null : mSecond.equals(other.mSecond));
    }

    @Override
    public int hashCode()
    {
        // Weights the first hash by 31 so that swapped values usually hash differently: with
        // Integer values, (1, 2) hashes to 33 and (2, 1) to 63.
        return 31 * (mFirst == null ? 0 : mFirst.hashCode()) + (mSecond == null ? 0 : mSecond.hashCode());
    }

    @Override
    public String toString()
    {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
