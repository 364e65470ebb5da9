/*
 * Maps an absolute location to a position in an image stack. The point is transformed into voxel
 * space to find its image, and that image's stack position is accepted when the point lies within
 * half a slice separation of its plane. Otherwise, for a visible source whose image is the first
 * or last in the stack, the point may be projected beyond that end. Every failure is reported as a
 * StackPositionIndex of -1, not as null.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.OrientationFilter;
import com.syrobex.lib.imaging.transform.VectorOrientation;
import com.syrobex.lib.imaging.transform.VoxelLocation;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;

public class ImageSliceLocator {

   public static StackPositionIndex locateSlice(ImageDataSource dataSource, ImageIndexer stack, AbsoluteLocation location,
      ImageId refSliceId, OrientationFilter filter) {

      // Shared result for each failure path.
      final StackPositionIndex invalid = new StackPositionIndex(-1);

      VoxelToWorldTransform voxelWorld = dataSource.getVoxelToWorld();
      // A point in a frame of reference the transform does not contain cannot be placed.
      if (!voxelWorld.containsFrameOfReference(location.getFrameOfReference()))
         return invalid;

      VoxelLocation voxelLoc = voxelWorld.transformPointToVoxel(location, refSliceId, filter);
      if (voxelLoc == null)
         return invalid;

      final ImageId imageId = voxelLoc.getImageId();
      final StackPositionIndex exactLoc = stack.getPosition(imageId);

      ImageGrid imageGrid = dataSource.getImageGrid(imageId);
      final double separation = voxelWorld.getSliceSeparation(imageId);

      // For example, with separation 3.0 a point within 1.5 of the slice's plane is taken to be on
      // that slice.
      if (imageGrid.getPixelBoundedPlane().getDistanceToPoint(location.getCoordinate4D()) <= separation / 2)
         return exactLoc;

      // A position the stack rejects is returned as it stands, not as -1.
      if (!stack.isValidPosition(exactLoc))
         return exactLoc;

      // Projection past the stack ends is only tried for a visible source.
      if (!dataSource.isVisible())
         return invalid;

      // check for projections on the first slice
      if (exactLoc.getPosition() == 0)
         return locateAdjacentSlice(dataSource, stack, location, imageGrid, separation, exactLoc, 1);

      // Check for projections on the last slice
      if (exactLoc.getPosition() == stack.size() - 1)
         return locateAdjacentSlice(dataSource, stack, location, imageGrid, separation, exactLoc, -1);

      // A point off an inner slice's plane has no match.
      return invalid;
   }

   private static StackPositionIndex locateAdjacentSlice(ImageDataSource dataSource, ImageIndexer stack,
      AbsoluteLocation location, ImageGrid imageGrid, final double separation, StackPositionIndex exactLoc,
      int indexOffset) {

      // Steps one slice inward (+1 from the first slice, -1 from the last) to learn which way the
      // stack runs.
      StackPositionIndex adjacentLoc = exactLoc.offset(indexOffset);
      ImageId adjacentImageId = stack.getImageAt(adjacentLoc);

      ImageGrid adjacentGrid = dataSource.getImageGrid(adjacentImageId);
      // Compares the direction from this slice's origin to the point with the direction to the
      // adjacent slice's origin.
      VectorOrientation orientation = VectorOrientation.computeOrientation(0.0,
         location.getCoordinate4D().minus(imageGrid.getOrigin()),
         adjacentGrid.getOrigin().minus(imageGrid.getOrigin()));

      // adjacent slice is either parallel or invalid for given orientation
      if (orientation != VectorOrientation.ANTI_PARALLEL)
         return new StackPositionIndex(-1);

      // adjacent slice is anti-parallel so can select slices by computing frame of reference distance
      double distanceToOrigin = imageGrid.getPixelBoundedPlane().getDistanceToPoint(location.getCoordinate4D());
      // For example, distance 7.4 with separation 2.5 gives 2.96, which rounds to 3 slices.
      int offset = (int)Math.round(distanceToOrigin / separation);

      // Shifts by -indexOffset * offset, away from the adjacent slice; from the first slice with
      // offset 3 the shift is -3.
      return exactLoc.offset(-indexOffset * offset);
   }

   public static StackPositionIndex locateSlice(ImageSeries context_, ImageIndexer stack_, AbsoluteLocation location_,
                                                ImageId refSliceId_, OrientationFilter filter_) {
      // Resolves the series to its data source and delegates.
      return locateSlice(context_.getSeriesData(), stack_, location_, refSliceId_, filter_);
   }

   public static StackPositionIndex locateSlice(ImageSeries context_, ImageIndexer stack_, AbsoluteLocation location_,
                                                ImageId refSliceId_) {
      // Applies no orientation filtering.
      return locateSlice(context_, stack_, location_, refSliceId_, OrientationFilter.ACCEPT_ALL);
   }

}
