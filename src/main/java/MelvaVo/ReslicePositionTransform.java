/*
 * Supplies voxel-to-world geometry for a reslice series header as an ImageDataSource whose grid
 * cannot be replaced from outside. getVoxelToWorld builds a UniformVoxelToWorldTransform from the
 * header's origin, axis vectors and pixel spacing. It caches the result and rebuilds it only when
 * the StateWatcher on the header's state tracker reports a change. getImageGrid and getScale read
 * the header again on each call instead of using that cache. The source always reports itself
 * loaded, ready and visible, and close does nothing.
 */
package MelvaVo;

import DataStructures.StateWatcher;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.imaging.transform.UniformVoxelToWorldTransform;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;

import java.io.PrintStream;
import java.util.List;

public class ReslicePositionTransform extends ImageDataSource {
    private final ResliceSeriesHeader source;
    /**
     * Stays null until the first getVoxelToWorld call, then is swapped for a new transform each
     * time the watcher sees a header change.
     */
    private VoxelToWorldTransform cachedTransform = null;
    private final StateWatcher transformWatcher;

    public ReslicePositionTransform(final ResliceSeriesHeader source) {
        super(new LockedImageStack(source));
        this.source = source;
        transformWatcher = new StateWatcher(source.getStateTracker());
    }

    @Override
    public void setImageGrid(final ImageGrid newDimensions) {
        // Geometry always comes from the source header, so any call here throws instead of taking
        // a new grid.
        throw new UnsupportedOperationException("ResliceCoordinateManager is not dynamic");
    }

    @Override
    public void dump(final PrintStream out, final int indentLevel) {
        final String indent = StringPad.getIndentSpaces(indentLevel);
        out.println(indent + this + ": " + getVoxelToWorld());
    }

    @Override
    public VoxelToWorldTransform getVoxelToWorld() {
        // The null check covers the first call. Updating the watcher before rebuilding marks the
        // header state being read now as seen, so the next call reuses this transform until the
        // header changes again.
        if (cachedTransform == null || transformWatcher.hasChanged()) {
            transformWatcher.update();
            cachedTransform = createTransform();
        }
        return cachedTransform;
    }

    private VoxelToWorldTransform createTransform() {
        try {
            final List<ImageId> imageIds = source.getImageIdList();
            final double[] spacing = source.getPixelSpacing();
            // Each axis vector is scaled by its own spacing entry: row by spacing[0], column by
            // spacing[1] and normal by spacing[2]. With spacing {0.5, 0.5, 2.0}, one step along
            // the slice axis moves 2.0 times the normal vector.
            return new UniformVoxelToWorldTransform(imageIds, buildFrameOfReference(), source.getOrigin(),
                    source.getRowVector().times(spacing[0]),
                    source.getColumnVector().times(spacing[1]),
                    source.getNormalVector().times(spacing[2]));
        } catch (final TransformException e) {
            // The checked TransformException is wrapped in an unchecked exception so
            // getVoxelToWorld can keep its override signature.
            throw new TaskRuntimeException("Could not create a UniformVoxelToWorldTransform: ", e);
        }
    }

    @Override
    public ImageGrid getImageGrid(final ImageId id) {
        final int[] dimensions = source.getDimensions();
        final double[] spacing = source.getPixelSpacing();

        // In-plane size comes from dimensions[0] and dimensions[1], and the position is looked up
        // for the given id, so each image gets its own grid on the shared orientation.
        return new ImageGrid(buildFrameOfReference(), id, dimensions[0], dimensions[1],
                SeriesHeaderUtils.getPosition(source, id),
                source.getRowVector().times(spacing[0]),
                source.getColumnVector().times(spacing[1]),
                true, true, true, false, 1.0);
    }

    private FrameOfReference buildFrameOfReference() {
        return SeriesHeaderUtils.getFrameOfReference(source);
    }

    @Override
    public double getScale(final ImageId id) {
        // Returns the slice spacing, spacing[2], whatever id is passed.
        return source.getPixelSpacing()[2];
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void close() {
    }
}
