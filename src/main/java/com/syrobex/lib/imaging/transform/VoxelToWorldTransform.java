package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

/**
 * Abstract transform representation for transformations between a world space and voxel space, described in DICOM-LPS
 * coordinates (millimetres). The Voxel space for a given series can be accessed by care, since an Image can be part of
 * only one series, with a given FrameOfReference for that series, but a given VoxelToWorldTransfrom can contain more
 * than one Image and more than one FrameOfReference, provided that each of the ImageGrids given defines a FrameOfRef.
 * <p>
 * A VoxelToWorldTransform represents the coordinate transform between a world space and the voxel space, as implemented
 * in one of its more specific forms such as UniformVoxelToWorldTransform and ArbitraryVoxelToWorldTransform. These
 * provide an implementation for the creation and querying of voxel-points between the transform's coordinate systems.
 */
public abstract class VoxelToWorldTransform {

	/**
	 * Roughly the sine of one degree; the builder uses a value ten times smaller.
	 */
	public static final double ANGLE_SINE_TOLERANCE = 0.017453;

	/**
	 * Return the point in world coordinate space, given a point in the original, voxel space. If this function cannot
	 * generate a world point and create an absolute point, given the voxelPoint values, then an exception will be
	 * thrown.
	 * 
	 * @param value (in): a point in voxel coordinates
	 * @return (out): the point after transformation to 3D absolute point on real space
	 */
	public abstract AbsoluteLocation transformPointToWorld(VoxelLocation value);

	/**
	 * Return the point in terms of Voxel coordinates, given a point in terms of Absolute coordinates. If this function
	 * cannot generate a voxel location on the appropriate frame of reference and image, given the transformed point
	 * values, then a runtime exception will be thrown.
	 * 
	 * @param value (in): a point in absolute coordinates
	 * @param managedId (in): if set, the ImageId to which this transform will be applied (optimizes robust index
	 *            selection and projection of non-coplanar locations). If null, the Voxel-transform will be best-effort.
	 * @param filter (in): used when managedId is not null; if a voxel cannot be found that is in the same orientation
	 *            group as the managed image
	 * @return (out): the point after transformation to a voxel on an image and frame of reference
	 */
	public abstract VoxelLocation transformPointToVoxel(AbsoluteLocation value, ImageId managedId,
			OrientationFilter filter);

	/**
	 * Same as {@link #transformPointToVoxel(AbsoluteLocation, ImageId, OrientationFilter)}, accepting all orientations.
	 */
	public VoxelLocation transformPointToVoxel(AbsoluteLocation value, ImageId managedId) {
		// ACCEPT_ALL means this overload does not return null for filter rejection.
		return transformPointToVoxel(value, managedId, OrientationFilter.ACCEPT_ALL);
	}

	/**
	 * Transform a vector in Voxel coordinates to a vector in World coordinates.
	 * <p>
	 * The vector given is applied to the input point. The change in value before and after the VoxelToWorld
	 * transformation is returned. Since in real space the translation is a point and not a vector, the translation can
	 * be removed. This allows for comparison of the rotation and scale of the transform within the same coordinate
	 * space, thereby making it possible to determine if proximal points and slices are parallel.
	 * 
	 * @param inputPoint (in): to use as a basis for transformation
	 * @param value (in): the vector to apply to the transformation in real space
	 * @return a vector mapping the virtual- and real-space top/right/down vectors and in-/out-planarity
	 */
	public synchronized Coordinate4D transformVectorToWorld(VoxelLocation inputPoint, Coordinate4D value) {
		// A vector is mapped as the difference of two mapped points, which cancels the translation
		// of the transform.
		VoxelLocation appliedPoint = new VoxelLocation(inputPoint.getImageId(),
				inputPoint.getCoordinate4D().plus(value));
		AbsoluteLocation worldPoint = transformPointToWorld(inputPoint);
		return transformPointToWorld(appliedPoint).getCoordinate4D().minus(worldPoint.getCoordinate4D());
	}

	/**
	 * Transform a vector in Absolute coordinates to a vector in Voxel coordinates.
	 * <p>
	 * The vector given is applied to the input point. The change in value before and after the VoxelToWorld
	 * transformation is returned. Since in virtual/index space the translation is a point and not a vector, the
	 * translation can be removed. This allows for comparison of the rotation and scale of the transform within the same
	 * coordinate space, thereby making it possible to determine if proximal points are in-plane.
	 * 
	 * @param inputPoint (in): to use as a basis for transformation
	 * @param value (in): the vector to apply to the transformation in real space
	 * @return a vector mapping the virtual-space top/right/down vectors and in-/out-planarity
	 */
	public Coordinate4D transformVectorToVoxel(AbsoluteLocation inputPoint, Coordinate4D value) {
		// Subclasses that support the inverse vector mapping must override this.
		throw new UnsupportedOperationException(
				"Voxel-coordinate arithmetic does not make sense for this transform");
	}

	/**
	 * Returns true if the given FrameOfReference instance is represented in this VoxelToWorldTransform instance.
	 * 
	 * @param frameOfReference
	 * @return whether this transform contains the given FrameOfReference instance
	 */
	public abstract boolean containsFrameOfReference(FrameOfReference frameOfReference);

	/**
	 * Obtain the separation between the slice at index equal to the index of the managed image, and the next or
	 * previous slice in the series.
	 * <p>
	 * If no slices exist adjacent the managed slice because the managed slice is the last available, or if voxel
	 * dimensions cannot be determined along the plane normal for any other reason (such as unavailability of neighbor
	 * slices), then the row vector length is returned.
	 * <p>
	 * 
	 * @param managedId - to provide context in which the separation should be computed
	 * @return the slice separation to one of the nearest slices, in absolute units, good across all finite-length
	 *         slices
	 */
	public abstract double getSliceSeparation(ImageId managedId);

}
