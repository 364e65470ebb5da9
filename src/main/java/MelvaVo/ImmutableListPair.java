package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A pair of <i>immutable</i> {@link java.util.List List}s.
 */
public class ImmutableListPair {

    private final ImmutableList firstList;
    private final ImmutableList secondList;
    /**
     * Neither list can change, so one empty instance serves every caller.
     */
    public static final ImmutableListPair EMPTY = new ImmutableListPair(ImmutableList.of(), ImmutableList.of());

    public ImmutableListPair(List first, List second) {
        // Copies the inputs, so later changes to the caller's lists don't show; Guava rejects null
        // lists and null elements.
        firstList = ImmutableList.copyOf(first);
        secondList = ImmutableList.copyOf(second);
    }

    /**
     * <p>Getter for the field <code>first</code>.</p>
     *
     * @return a
     *     {@link com.google.common.collect.ImmutableList} object.
     */
    public ImmutableList getFirst() {
        return firstList;
    }

    /**
     * <p>Getter for the field <code>second</code>.</p>
     *
     * @return a
     *     {@link com.google.common.collect.ImmutableList} object.
     */
    public ImmutableList getSecond() {
        return secondList;
    }

    /**
     * Combines the same two lists that equals compares, so equal pairs have equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // List hashes 1 and 2 give 31 * (31 + 1) + 2 = 994.
        result = prime * result + firstList.hashCode();
        result = prime * result + secondList.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a ImmutableListPair.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImmutableListPair other = (ImmutableListPair) obj;
        // ImmutableList equality is element by element in order, so pairs built from equal lists
        // are equal whatever List types were passed in.
        if (firstList.equals(other.firstList) == false) {
            return false;
        }

        if (secondList.equals(other.secondList) == false) {
            return false;
        }

        return true;
    }
}
