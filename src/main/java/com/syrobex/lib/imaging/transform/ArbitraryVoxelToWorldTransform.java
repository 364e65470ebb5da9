/*
 * Maps voxel locations on registered image grids to world locations and back, using one
 * precomputed LinearTransform3D per ImageId. Grids must be registered with addEntry before they
 * can be converted. Every public method synchronizes on the instance, which guards the id map and
 * the frame-of-reference set that addEntry fills together. World-to-voxel first tries a
 * caller-supplied guess image, then falls back to the nearest accepted image plane in the same
 * frame.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArbitraryVoxelToWorldTransform extends VoxelToWorldTransform {
    private final Map<ImageId, MapEntry> mImageIdMap = new HashMap<>();
    /**
     * Only grows: a frame stays here even after each entry that used it has been replaced by one
     * in another frame.
     */
    private final Set<FrameOfReference> mFrameOfReferenceSet = new HashSet<>();

    private LinearTransform3D computeTransform(ImageGrid imageGrid, double sliceSeparation) throws TransformException {
        return new LinearTransform3D(imageGrid.getOrigin(), imageGrid.getPixelRowVector(),
                imageGrid.getPixelColumnVector(), sliceSeparation);
    }

    public synchronized void addEntry(ImageGrid imageGrid, double sliceSeparation) throws TransformException {
        LinearTransform3D transform = computeTransform(imageGrid, sliceSeparation);
        mImageIdMap.put(imageGrid.getImageId(), new MapEntry(imageGrid, transform, sliceSeparation));
        mFrameOfReferenceSet.add(imageGrid.getFrameOfReference());
    }

    /**
     * An unknown id throws IllegalArgumentException instead of returning null, so every caller
     * fails fast on an unregistered image, including the guess path.
     */
    private MapEntry getEntry(ImageId imageId) {
        MapEntry entry = mImageIdMap.get(imageId);
        if (entry == null) {
            throw new IllegalArgumentException("Image " + imageId + " is not valid for " + this);
        }
        return entry;
    }

    @Override
    public synchronized AbsoluteLocation transformPointToWorld(VoxelLocation voxelLocation) {
        MapEntry entry = getEntry(voxelLocation.getImageId());
        Coordinate4D coordinate = entry.mTransform.transform(voxelLocation.getCoordinate4D());
        return new AbsoluteLocation(entry.mImageGrid.getFrameOfReference(), coordinate);
    }

    /**
     * Returns null to request the fallback search when there is no guess, when the frame or
     * orientation does not match, or when the point is off the guessed slice. A guess id that was
     * never registered still throws from getEntry.
     */
    private VoxelLocation tryGuessTransform(AbsoluteLocation location, ImageId guessImageId,
            OrientationFilter orientationFilter) {
        if (guessImageId == null) {
            return null;
        }
        MapEntry entry = getEntry(guessImageId);

        if (entry.mImageGrid.getFrameOfReference() != location.getFrameOfReference()) {
            return null;
        }
        if (!orientationFilter.acceptOrientation(entry.mImageGrid.getPixelBoundedPlane().getNormal())) {
            return null;
        }

        Coordinate4D voxel = entry.mTransform.inverseTransform(location.getCoordinate4D());
        // Keeps only points within about half a slice of voxel z = 0. For example, z = 0.4 rounds
        // to 0 and is kept, z = 0.6 rounds to 1 and is rejected, and z = -0.5 rounds to 0 and is
        // kept.
        if (Math.round(voxel.getZ()) != 0) {
            return null;
        }

        return new VoxelLocation(guessImageId, voxel);
    }

    @Override
    public synchronized VoxelLocation transformPointToVoxel(AbsoluteLocation location, ImageId guessImageId,
            OrientationFilter orientationFilter) {
        VoxelLocation potentialMatch = tryGuessTransform(location, guessImageId, orientationFilter);
        if (potentialMatch != null) {
            return potentialMatch;
        }

        // Otherwise pick the closest accepted image plane in the same frame of reference
        boolean validFoR = false;
        // validFoR separates two failures: no registered image in this frame throws, while a frame
        // whose images are all rejected by the filter yields null.
        MapEntry closestEntry = null;
        double closestDistance = Double.MAX_VALUE;
        for (MapEntry entry : mImageIdMap.values()) {
            if (entry.mImageGrid.getFrameOfReference() != location.getFrameOfReference()) {
                continue;
            }
            validFoR = true;
            if (!orientationFilter.acceptOrientation(entry.mImageGrid.getPixelBoundedPlane().getNormal())) {
                continue;
            }

            double distance =
                    entry.mImageGrid.getPixelBoundedPlane().getDistanceToPoint(location.getCoordinate4D());
            // The strict comparison keeps the first of equally distant planes, and HashMap
            // iteration order decides which one that is.
            if (distance < closestDistance) {
                closestDistance = distance;
                closestEntry = entry;
            }
        }

        if (!validFoR) {
            throw new IllegalArgumentException(
                    "Input frame of reference [" + location.getFrameOfReference() + "] is not valid for " + this);
        }

        if (closestEntry == null) {
            return null;
        }

        // Unlike the guess path, the resulting z is not checked, so a point far from every plane
        // still maps to the nearest one with a non-zero z.
        Coordinate4D voxel = closestEntry.mTransform.inverseTransform(location.getCoordinate4D());
        return new VoxelLocation(closestEntry.mImageGrid.getImageId(), voxel);
    }

    @Override
    public synchronized boolean containsFrameOfReference(FrameOfReference frameOfReference) {
        return mFrameOfReferenceSet.contains(frameOfReference);
    }

    @Override
    public synchronized double getSliceSeparation(ImageId imageId) {
        return getEntry(imageId).mSliceSeparation;
    }

    private static class MapEntry {
        private final ImageGrid mImageGrid;
        private final LinearTransform3D mTransform;
        private final double mSliceSeparation;

        MapEntry(ImageGrid imageGrid, LinearTransform3D transform, double sliceSeparation) {
            mImageGrid = imageGrid;
            mTransform = transform;
            mSliceSeparation = sliceSeparation;
        }
    }
}
