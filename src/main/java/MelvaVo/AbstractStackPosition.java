/*
 * A position within a stack that a transform source provides. applyTransform moves it to a stack
 * index by setting its value to the index's distance to this position's range, with update on;
 * subclasses define copy, range and setValue.
 */
package MelvaVo;

public abstract class AbstractStackPosition
{
    private TransformSource provider;

    public AbstractStackPosition(final TransformSource transformSource) {
        this.setProvider(transformSource);
    }

    public void setProvider(final TransformSource provider) {
        this.provider = provider;
    }

    public TransformSource getProvider() {
        return this.provider;
    }

    public abstract AbstractStackPosition copy();

    public abstract StackPositionIndex getRange();

    public final void applyTransform(final StackPositionIndex stackPositionIndex) {
        this.setValue(stackPositionIndex.distanceTo(this.getRange()), true);
    }

    public abstract double setValue(final double value, final boolean update);

    public abstract double setValue(final double value);
}
