/*
 * Tracks a stack position as a world-space point rather than a slice index, for a volume with a
 * uniform voxel-to-world transform. The point moves along the world direction of the volume's
 * voxel Z axis. getRange maps the point back to a slice, and the two setValue variants shift it in
 * voxel steps, either snapping to whole slice positions or clamping to the stack. Only the
 * volume's own series stack is accepted.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.UniformVoxelToWorldTransform;
import com.syrobex.lib.imaging.transform.VoxelLocation;
import com.syrobex.tools.lib.math.RangeUtilities;

public class WorldReferenceSliceManager extends AbstractStackPosition {
    private final ImageSeries volume;
    /**
     * setCoordinate replaces this object instead of modifying it, so a copy that shares the old
     * object keeps its own position.
     */
    private       AbsoluteLocation location;

    public WorldReferenceSliceManager(ImageSeries volume, TransformSource stack, AbsoluteLocation location) {
        super(stack);
        if (!(volume.getVoxelToWorld() instanceof UniformVoxelToWorldTransform))
            throw new IllegalArgumentException("WorldReferenceSliceManager expects a UniformVoxelToWorldTransform, but got " + volume.getVoxelToWorld().getClass());
        this.volume = volume;
        this.location = location;
        // Rejects any stack other than the volume's own series stack; the comparison is by
        // reference.
        checkStack(stack.getSource());
    }

    @Override
    public AbstractStackPosition copy() {
        return new WorldReferenceSliceManager(volume, getProvider(), location);
    }

    public void setCoordinate(Coordinate4D coord) {
        location = new AbsoluteLocation(location.getFrameOfReference(), coord);
    }

    public Coordinate4D getCoordinate() {
        return location.getCoordinate4D();
    }

    private void checkStack(ImageIndexer indexer) {
        if (indexer != volume.getSeriesInfo())
            throw new IllegalArgumentException("A WorldReferenceSliceManager can only be used with the Dataset stack and not with a re-ordered stack");
    }

    @Override
    public StackPositionIndex getRange() {
        ImageIndexer indexer = getProvider().getSource();
        if (indexer != volume.getSeriesInfo()) {
            // A foreign stack gives StackPositionIndex(-1) here instead of an exception.
            return new StackPositionIndex(-1);
        } else {
            return ImageSliceLocator.locateSlice(volume, indexer, location, null);
        }
    }

    private Coordinate4D getVoxelDirection() {
        VoxelLocation first = new VoxelLocation(volume.getSeriesImageId(), Coordinate4D.ZERO_COORD);
        return volume.getVoxelToWorld().transformVectorToWorld(first, Coordinate4D.Z_VECTOR);
    }

    @Override
    public double setValue(double value, boolean flag) {
        ImageIndexer indexer = getProvider().getSource();
        checkStack(indexer);
        Coordinate4D direction = getVoxelDirection();
        if (flag) {
            double offset = getSliceSpacing(indexer, direction);
            // Snaps to a whole slice position: with offset 2.3 and value 1, round(3.3) is 3, so
            // value becomes 0.7 and the point moves from 2.3 to 3.0.
            value = Math.round(value + offset) - offset;
        }

        setCoordinate(location.getCoordinate4D().plus(direction.times(value)));
        return value;
    }

    /**
     * Despite the name, returns the current point's distance from the first image's plane in voxel
     * steps, signed by stack order; 5 mm past the plane with a 2 mm step gives 2.5. The stack must
     * hold at least two images.
     */
    private double getSliceSpacing(ImageIndexer stack, Coordinate4D vec) {
        ImageId first = stack.getImageAt(new StackPositionIndex(0));
        ImageId second = stack.getImageAt(new StackPositionIndex(1));
        Coordinate4D itvl = volume.getImageParameters(second).getMidpointWorld().minus(volume.getImageParameters(first).getMidpointWorld());
        BoundedPlane firstPlane = volume.getImageParameters(first).getImagePlane();

        double sign = itvl.spatialDotProduct(firstPlane.getNormal()) > 0.0D ? 1.0D : -1.0D;
        double intermediate = sign * firstPlane.getParametricDistanceToPoint(location.getCoordinate4D());
        return intermediate / vec.spatialLength();
    }

    @Override
    public double setValue(double value) {
        ImageIndexer indexer = getProvider().getSource();
        Coordinate4D direction = getVoxelDirection();
        checkStack(indexer);
        double offset = getSliceSpacing(indexer, direction);
        // Applies and returns clamp(offset + value, 0, size - 1) - value - offset steps; for
        // example, offset 8, value 3 and 10 slices give 9 - 3 - 8 = -2.
        double delta = RangeUtilities.clamp(offset + value, 0.0D, (double)(indexer.size() - 1)) - value - offset;
        setCoordinate(location.getCoordinate4D().plus(direction.times(delta)));
        return delta;
    }
}
