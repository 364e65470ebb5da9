package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.ImageId;

/**
 * A location in voxel coordinates on a particular image.
 * <p>
 * The coordinate is copied on construction and on retrieval, so the contained <code>Coordinate4D</code> cannot be
 * changed from outside.
 */
public class VoxelLocation {

	private final ImageId mImageId;
	private final Coordinate4D mCoordinate4D;

	/**
	 * Constructor for a VoxelLocation.
	 * 
	 * @param imageId (in) the image on which this point lies
	 * @param coordinate (in) the location in voxel coordinates
	 * @throws NullPointerException if imageId or coordinate is null
	 */
	public VoxelLocation(ImageId imageId, Coordinate4D coordinate) {
		// Both arguments are required; null fails at construction rather than on later use.
		if (imageId == null || coordinate == null) { throw new NullPointerException(); }
		this.mImageId = imageId;
		// Defensive copies on the way in and out keep the stored coordinate fixed.
		this.mCoordinate4D = new Coordinate4D(coordinate);
	}

	/**
	 * Obtain the point in terms of a Coordinate4D object.
	 * 
	 * @return a point represented by a Coordinate4D
	 */
	public Coordinate4D getCoordinate4D() {
		return new Coordinate4D(mCoordinate4D);
	}

	public ImageId getImageId() {
		return mImageId;
	}

	/**
	 * Obtain a string representation of this VoxelLocation which is human-readable (for the sake of logging). The
	 * representation of the coordinate and image is not necessarily machine-parsable.
	 * 
	 * @return a string representation of a point
	 */
	public String toString() {
		return mCoordinate4D + "@" + mImageId;
	}
}
