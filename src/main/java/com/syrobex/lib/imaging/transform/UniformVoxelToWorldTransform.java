package com.syrobex.lib.imaging.transform;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.tools.lib.math.RangeUtilities;

import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Transformation for use when a set of slices are known to be equally-spaced, and defined to a specific coordinate
 * system. (This means that the spacing between the slices is along the view vector.)
 * <p>
 * The class is <b>immutable</b>.
 */
public class UniformVoxelToWorldTransform extends VoxelToWorldTransform {

	private final ImageId[] mImageIdArray;
	private final FrameOfReference mFrameOfReference;

	private final LinearTransform3D mTransform;
	private final double mSliceSeparation;
	private final Coordinate4D mStackOrientation;

	/**
	 * Creates a uniform voxel-to-world transform for the given images using the given basis vectors.
	 * 
	 * @param definingImages an ordered list of the defining slices in the series; note that images with locations not on
	 *            the line between the endpoints are accepted but will have slices found by projection along the view
	 *            vector
	 * @param frameOfReference the frame of reference in which this transform is applied
	 * @param origin the origin of the voxel space, in world-space coordinates
	 * @param rowVector the first spatial axis of the voxel space, in world-space coordinates
	 * @param columnVector the second spatial axis of the voxel space, in world-space coordinates
	 * @param sliceVector the third spatial axis of the voxel space, in world-space coordinates
	 * @throws TransformException if the alignment vectors do not define a valid basis for the voxel space
	 * 
	 * @pre The given list of images is sorted in increasing projection along the view vector
	 * @pre The endpoints given in World Space do not coincide, i.e. are not identical
	 */
	public UniformVoxelToWorldTransform(List definingImages, FrameOfReference frameOfReference, Coordinate4D origin,
			Coordinate4D rowVector, Coordinate4D columnVector, Coordinate4D sliceVector) throws TransformException {
		super();

		// Index i in this array is slice index i in voxel Z, so the list order must match the
		// slice vector direction.
		this.mImageIdArray = (ImageId[]) definingImages.toArray(new ImageId[definingImages.size()]);

		this.mFrameOfReference = frameOfReference;
		this.mTransform = computeTransform(origin, rowVector, columnVector, sliceVector);
		this.mSliceSeparation = computeSliceSeparation(rowVector, columnVector, sliceVector);
		// Computed from row x column, not from the slice vector, so filters see the plane normal
		// even when slices step backwards along it.
		this.mStackOrientation = rowVector.cross(columnVector).normalizeSpatialLength();
	}

	public static UniformVoxelToWorldTransform createUniformVoxelToWorldTransform(List imageGrids,
			FrameOfReference frameOfReference) throws TransformException {

		List imageIds = CollectionUtilities.collect(imageGrids, new Transformer() {
			public Object transform(Object input) {
				return ((ImageGrid) input).getImageId();
			}
		});

		ImageGrid first = (ImageGrid) imageGrids.get(0);
		ImageGrid last = (ImageGrid) imageGrids.get(imageGrids.size() - 1);
		// Average step between first and last origins, e.g. origins at z=0 and z=40 over 5 grids
		// gives a step of 10 per slice. Needs at least two grids; with one the divisor is zero.
		Coordinate4D sliceVector = last.getOrigin().subtract(first.getOrigin()).times(1.0 / (imageGrids.size() - 1));

		return new UniformVoxelToWorldTransform(imageIds, frameOfReference, first.getOrigin(), first.getPixelRowVector(),
				first.getPixelColumnVector(), sliceVector);
	}

	private LinearTransform3D computeTransform(Coordinate4D origin, Coordinate4D rowVector, Coordinate4D columnVector,
			Coordinate4D sliceVector) throws TransformException {

		return new LinearTransform3D(origin, rowVector, columnVector, sliceVector);
	}

	private double computeSliceSeparation(Coordinate4D rowVector, Coordinate4D columnVector, Coordinate4D sliceVector) {

		Coordinate4D normalizedNormal = rowVector.cross(columnVector).normalizeSpatialLength();
		// Only the component of the slice step along the plane normal counts; absolute value keeps
		// it positive when slices run against the normal.
		double sliceSeparation = Math.abs(normalizedNormal.spatialDotProduct(sliceVector));
		return sliceSeparation;
	}

	@Override
	public AbsoluteLocation transformPointToWorld(VoxelLocation value) {

		Coordinate4D worldCoordinate = mTransform.transform(value.getCoordinate4D());
		return new AbsoluteLocation(mFrameOfReference, worldCoordinate);
	}

	@Override
	public VoxelLocation transformPointToVoxel(AbsoluteLocation value, ImageId managedId, OrientationFilter filter) {

		if (!mFrameOfReference.equals(value.getFrameOfReference())) { throw new IllegalArgumentException(
				"Transformation from " + mFrameOfReference + ", but input is " + value.getFrameOfReference()); }

		// Returns null when the filter rejects this stack; callers must handle null.
		if (!filter.acceptOrientation(mStackOrientation)) { return null; }

		Coordinate4D coordinate = mTransform.inverseTransform(value.getCoordinate4D());
		// Z rounds to the nearest slice and is clamped, so points beyond either end land on the
		// first or last image while keeping their unclamped coordinate.
		int index = RangeUtilities.clamp((int) Math.round(coordinate.getZ()), 0, mImageIdArray.length - 1);
		return new VoxelLocation(mImageIdArray[index], coordinate);
	}

	@Override
	public Coordinate4D transformVectorToVoxel(AbsoluteLocation point, Coordinate4D value) {

		AbsoluteLocation endPoint = new AbsoluteLocation(point.getFrameOfReference(), point.getCoordinate4D()
				.plus(value));
		// Uses the accept-all overload, so neither call returns null here.
		VoxelLocation start = transformPointToVoxel(point, null);
		VoxelLocation end = transformPointToVoxel(endPoint, null);
		return end.getCoordinate4D().minus(start.getCoordinate4D());
	}

	@Override
	public boolean containsFrameOfReference(FrameOfReference frameOfReference) {
		// Identity comparison, unlike the equals check in transformPointToVoxel.
		return frameOfReference == mFrameOfReference;
	}

	@Override
	public double getSliceSeparation(ImageId ignoredId) {
		return mSliceSeparation;
	}
}
