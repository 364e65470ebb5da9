/*
 * Maps voxel locations to world locations and back for a set of image grids keyed by ImageId,
 * using one LinearTransform3D built from a single grid and the given slice separation. The map has
 * to be filled before that transform is computed, because computeTransform reads a grid from it. A
 * world-to-voxel result carries the caller's current image when this set contains it, and
 * otherwise the id of whichever grid the map yields first.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CoplanarVoxelToWorldTransform extends VoxelToWorldTransform
{
    private final LinearTransform3D mTransform;
    private final Map mImageGridMap = new HashMap();
    private final FrameOfReference mFrameOfReference;
    private final double mSliceSeparation;
    
    public CoplanarVoxelToWorldTransform(Collection imageGrids, FrameOfReference frameOfReference, double sliceSeparation) throws TransformException
    {
        Iterator i = imageGrids.iterator();
        while (i.hasNext())
        {
            ImageGrid grid = (ImageGrid) i.next();
            // A later grid with an equal ImageId replaces an earlier one.
            mImageGridMap.put(grid.getImageId(), grid);
        }
        mFrameOfReference = frameOfReference;
        mTransform = computeTransform(sliceSeparation);
        mSliceSeparation = sliceSeparation;
    }
    
    private ImageGrid getImageGrid(ImageId imageId)
    {
        return (ImageGrid) mImageGridMap.get(imageId);
    }

    private boolean containsImageId(ImageId imageId)
    {
        return getImageGrid(imageId) != null;
    }
    
    private ImageGrid getAnyImageGrid()
    {
        // HashMap iteration order decides which grid is returned; an empty map makes next() throw
        // NoSuchElementException, so the constructor fails for an empty collection.
        return (ImageGrid) mImageGridMap.values().iterator().next();
    }
    
    private LinearTransform3D computeTransform(double sliceSeparation) throws TransformException
    {
        ImageGrid grid = getAnyImageGrid();
        
        return new LinearTransform3D(grid.getOrigin(), grid.getPixelRowVector(), grid.getPixelColumnVector(), sliceSeparation);
    }
    
    public AbsoluteLocation transformPointToWorld(VoxelLocation voxelPoint)
    {
        Coordinate4D worldCoord = mTransform.transform(voxelPoint.getCoordinate4D());
        return new AbsoluteLocation(mFrameOfReference, worldCoord);
    }

    public VoxelLocation transformPointToVoxel(AbsoluteLocation worldPoint, ImageId currentImage, OrientationFilter filter)
    {
        if (!mFrameOfReference.equals(worldPoint.getFrameOfReference()))
        {
            // A world point from another frame of reference is rejected rather than transformed.
            throw new IllegalArgumentException("Transformation from " + mFrameOfReference + ", but input is " + worldPoint.getFrameOfReference());
        }
        if (!filter.acceptOrientation(getAnyImageGrid().getPixelBoundedPlane().getNormal()))
        {
            // Returns null when the filter rejects the normal of the grid's pixel plane, before
            // any transform is done.
            return null;
        }
        ImageId imageId = getAnyImageGrid().getImageId();
        // A null or unknown current image falls back to the id of the grid chosen above.
        if (currentImage != null && containsImageId(currentImage))
        {
            imageId = currentImage;
        }
        
        Coordinate4D voxelPoint = mTransform.inverseTransform(worldPoint.getCoordinate4D());
        return new VoxelLocation(imageId, voxelPoint);
    }
    
    public boolean containsFrameOfReference(FrameOfReference frameOfReference)
    {
        // Compares by identity, whereas transformPointToVoxel compares frames with equals.
        return frameOfReference == mFrameOfReference;
    }

    public double getSliceSeparation(ImageId imageId)
    {
        // The imageId is ignored; every image shares the separation given to the constructor.
        return mSliceSeparation;
    }
}
