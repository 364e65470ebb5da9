package MelvaVo;

import com.syrobex.tools.lib.math.RangeUtilities;

/**
 * Controls the current position in an ImageIndexer.
 */
public final class StackPosition extends AbstractStackPosition {

    /**
     * Frame index within the stack; the first setValue overload moves it without any range check.
     */
    public int position;

    public StackPosition(TransformSource viewTransform, int position) {
        super(viewTransform);
        this.position = position;
    }

    private StackPosition(StackPosition other) {
        // The copy keeps the same provider and the current position; later moves of either
        // position do not affect the other.
        this(other.getProvider(), other.position);
    }

    @Override
    public AbstractStackPosition copy() {
        return new StackPosition(this);
    }

    @Override
    public StackPositionIndex getRange() {
        return new StackPositionIndex(position);
    }

    /**
     * Moves the position by the rounded offset and returns that offset.
     */
    @Override
    public double setValue(double newPosition, boolean forceEvent) {
        // Example: at position 5, newPosition 2.4 rounds to 2, so position becomes 7 and 2 is
        // returned.
        long newFrame = Math.round(newPosition);

        position = (int) (position + newFrame);

        return newFrame;
    }

    /**
     * Clamps the position moved by the rounded offset to the stack, takes the offset back off,
     * and returns how much the position changed.
     */
    @Override
    public double setValue(double value) {

        ImageIndexer stack = getProvider().getSource();
        // Captured before the clamp so the return value is measured from the starting position.
        int oldFrame = position;
        int newFrame = (int) Math.round(value);

        position = RangeUtilities.clamp(position + newFrame, 0, stack.size() - 1);
        position -= newFrame;

        return position - oldFrame;
    }

}
