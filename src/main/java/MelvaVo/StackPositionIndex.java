/*
 * Immutable wrapper around an integer stack position whose equality and hash depend only on that
 * position, so instances work as map keys and set members; offset and distanceTo do plain int
 * arithmetic and return new values instead of changing this one.
 */
package MelvaVo;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class StackPositionIndex
{
    private final int position;

    public StackPositionIndex(final int position)
    {
        this.position = position;
    }

    public StackPositionIndex(final StackPositionIndex other)
    {
        this(other.position);
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Returns a new index; the int addition wraps silently on overflow.
     */
    public StackPositionIndex offset(final int offset)
    {
        return new StackPositionIndex(position + offset);
    }

    /**
     * Signed difference, this minus the other: position 5 distanceTo position 2 gives 3, and the
     * reverse gives -3.
     */
    public int distanceTo(final StackPositionIndex location)
    {
        return position - location.position;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof StackPositionIndex))
        {
            return false;
        }

        final StackPositionIndex other = (StackPositionIndex) obj;
        return position == other.position;
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(323, 75).append(position).toHashCode();
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this).append("StackPositionIndex", position).toString();
    }
}
