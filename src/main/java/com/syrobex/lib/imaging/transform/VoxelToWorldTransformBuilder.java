package com.syrobex.lib.imaging.transform;

import DataStructures.CollectionUtilities;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.ImageGridMatcher.SpatialRelationship;
import com.syrobex.lib.logging.DebugManager;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for building a VoxelToWorldTransform object out of a collection (ordered by a given
 * comparator) ImageGrid objects. Its primary function is essentially a cached computation of a built
 * VoxelToWorldTransform (the final result being managed by the ImageSorter derivation classes).
 */
public class VoxelToWorldTransformBuilder {

	public static final double ANGLE_SINE_TOLERANCE = 0.0017453;

	public static final double DEFAULT_SLICE_THICKNESS = 10.0; // mm

	private static final int MINIMUM_IMAGES_PER_GROUP = 2;

	/**
	 * Fraction of the pixel row vector length used as the lower bound for the slice separation of an image within a
	 * group.
	 */
	private static final double MINIMUM_SEPARATION_FRACTION = 0.5;

	/** The Frame of Reference common to all the ImageGrids contained, or null if they do not share one. */
	private FrameOfReference mCommonFrameOfReference = null;

	/**
	 * Whether the transform was computed from the registered images, rather than falling back to an uncalibrated
	 * transform.
	 */
	private boolean mInputSpaceTransformValid;

	/** stateful boolean used to update cached variables whenever possible */
	private boolean mDirtyState = true;

	private VoxelToWorldTransform mTransform;

	/**
	 * Variable indicating the type of spatial relationship between the images covered by the imageOrder class.
	 */
	private SpatialRelationship mSpatialRelationship = SpatialRelationship.NON_UNIFORM;

	/** Sortable collection of ImageGrids */
	private ImageSorter mImageOrder;

	public VoxelToWorldTransformBuilder(ImageSorter imageOrder) {
		super();
		this.mImageOrder = imageOrder;
	}

	public void dump(PrintStream out, int indentLevel) {
		String indent = StringPad.getIndentSpaces(indentLevel);
		out.println(indent + this);
		initializeTransforms();
		out.println(indent + "Spatial relationship: " + mSpatialRelationship.toString());
		out.println(indent + "Common Frame Of Reference: " + mCommonFrameOfReference);
	}

	/**
	 * Adds the image grid to the list of images and marks the transform for recomputation.
	 * 
	 * @param imageGrid the image grid to register
	 */
	public synchronized void addImageGrid(ImageGrid imageGrid) {
		// The first grid sets the candidate common frame; later grids can only clear it.
		if (getNumberOfImages() == 0) {
			mCommonFrameOfReference = imageGrid.getFrameOfReference();
		} else {
			updateCommonFrameOfReference(imageGrid);
		}
		mImageOrder.addImageGrid(imageGrid);
		// Defers recomputation until the transform or a derived property is next read.
		mDirtyState = true;
	}

	private void updateCommonFrameOfReference(ImageGrid imageGrid) {
		// Identity comparison: any grid whose frame is a different instance clears the common
		// frame permanently, even if a later grid matches again.
		int uid1References = mCommonFrameOfReference == imageGrid.getFrameOfReference() ? 1 : 0;
		if (uid1References != 1) {
			mCommonFrameOfReference = null;
		}
	}

	private int getNumberOfImages() {
		return mImageOrder.getNumberOfImages();
	}

	private ImageGrid getImageGrid(int index) {
		return (ImageGrid) mImageOrder.getImageGridListById().get(index);
	}

	/**
	 * Determine whether the indices in the alignment-space(defined by alignmentCorner1/2 correspond to the indices in
	 * the image space. In other words, the virtual-space is an orthogonal scaling of the image space.
	 * <p>
	 * A set of alignment points is said to define an index-space if:
	 * <ul>
	 * <li>the SpatialRelationship of the images is UNIFORM</li>
	 * <li>the AlignmentPoints are orthogonal</li>
	 * </ul>
	 * This condition implies:
	 * <ul>
	 * <li>the line running parallel, between the endpoints of the alignment points, is also parallel to the images</li>
	 * <li>all images between the endpoints are included</li>
	 * <li>the orientation of the images is constant</li>
	 * </ul>
	 * Effectively, this returns whether the images are the view space(if SpatialRelationship is orthogonal) or their
	 * value is an orthogonal scaling of this. Note, as well, that this does not imply that the origin (0,0,0) will
	 * appear within the image. This will occur if the entire virtual space is translated over one image.
	 * 
	 * @return Whether or not the indices in a virtual-space defined by the two given images correspond to the indices
	 *         in the image space.
	 */
	public boolean isSpaceIndexed() {
		initializeTransforms();
		return mSpatialRelationship == SpatialRelationship.UNIFORM;
	}

	/**
	 * Obtain a list of ImageIds sorted along a particular input-space axis, for example Spatially, or in Study/Series
	 * order.
	 * <p>
	 * The order is such that, given an imageId with index 'x', the index of the imageId 'y' adjacent to 'x' in the
	 * given input space is:
	 * <ul>
	 * <li>x - 1, for x > 0, and</li>
	 * <li>x + 1, for x < size of the returned list</li>
	 * </ul>
	 * 
	 * @return a list of imageIds which are sorted along the given axis
	 */
	public List getSortedImageIds() {
		return mImageOrder.getSortedImageIds();
	}

	/**
	 * Computes the transform on the images received so far.
	 * 
	 * @return a coplanar or uniform transform if the images share a frame of reference and are so related, otherwise an
	 *         arbitrary transform
	 */
	private VoxelToWorldTransform computeTransform() throws TransformException {

		List imageGrids = mImageOrder.getImageGridListById();
		// Reset first so a frame-less or failed computation reports NON_UNIFORM rather than a
		// stale relationship.
		mSpatialRelationship = SpatialRelationship.NON_UNIFORM;

		if (mCommonFrameOfReference != null) {
			mSpatialRelationship = determineSpatialRelationship();
			if (mSpatialRelationship == SpatialRelationship.COPLANAR) {
				return new CoplanarVoxelToWorldTransform(imageGrids, mCommonFrameOfReference, DEFAULT_SLICE_THICKNESS);
			} else if (mSpatialRelationship == SpatialRelationship.UNIFORM) {
				return UniformVoxelToWorldTransform.createUniformVoxelToWorldTransform(imageGrids,
						mCommonFrameOfReference);
			}
		}

		Map imageGroupSeparation = getImageGroupSeparation(imageGrids);
		ArbitraryVoxelToWorldTransform arbitraryVoxelToWorldTransform = new ArbitraryVoxelToWorldTransform();
		for (int i = 0; i < imageGrids.size(); i++) {
			ImageGrid imageGrid = (ImageGrid) imageGrids.get(i);
			ImageId key = imageGrid.getImageId();
			double sliceSeparation;
			if (imageGroupSeparation.containsKey(key)) {
				// Group separation is floored at half the row pixel length, e.g. a 0.8 mm pixel
				// gives a floor of 0.4 mm. Images outside any group use the default thickness.
				sliceSeparation = Math.max(((Double) imageGroupSeparation.get(key)).doubleValue(), imageGrid
						.getPixelRowVector().spatialLength()
						* MINIMUM_SEPARATION_FRACTION);
			} else {
				sliceSeparation = DEFAULT_SLICE_THICKNESS;
			}
			arbitraryVoxelToWorldTransform.addEntry(imageGrid, sliceSeparation);
		}

		return arbitraryVoxelToWorldTransform;
	}

	/**
	 * Find the slice separations for groups of proximal, parallel, images.
	 * 
	 * @param imageGrids(in): a list of image grids
	 * @return a Map from ImageIds to Double, where that double represents the average separation between adjacent
	 *         images in their respective groups
	 * @pre imageGrids must be sorted and composed of a spatially-optimized ImageGrid list, or the slice Separations
	 *      returned will be poor/meaningless.
	 */
	private Map getImageGroupSeparation(List imageGrids) {
		Map imageIdToImageGrid = CollectionUtilities.createMap(imageGrids,
				ImageGridGrouping.TRANSFORM_IMAGE_GRID_TO_IMAGE_ID);
		ImageGridGrouping groups = ImageGridGrouping.createImageGridGrouping(imageGrids, MINIMUM_IMAGES_PER_GROUP);
		Map slicePositions = new HashMap();

		int count = groups.getNumberOfGroups();
		for (int currentGroupIndex = 0; currentGroupIndex < count; ++currentGroupIndex) {
			List group = groups.getGroup(currentGroupIndex);
			int total = group.size();

			// Only divide by the number of slices-1:
			// 2 slices == 1 gap; 3 slice == 2 gaps etc...
			double separation = ImageGridUtils.getSeparation(
					(ImageGrid) imageIdToImageGrid.get(group.get(0)),
					(ImageGrid) imageIdToImageGrid.get(group.get(total - 1)), DEFAULT_SLICE_THICKNESS,
					ANGLE_SINE_TOLERANCE)
					/ (total - 1);

			// groups of two images are capped at the default slice thickness
			if (total == 2) {
				// A pair cannot confirm regular spacing, so its gap is capped at 10 mm.
				separation = Math.min(DEFAULT_SLICE_THICKNESS, separation);
			}

			Double separationObj = new Double(separation);

			for (Iterator iter = group.iterator(); iter.hasNext();) {
				ImageId imageId = (ImageId) iter.next();
				slicePositions.put(imageId, separationObj);
			}
		}
		return slicePositions;
	}

	public VoxelToWorldTransform getTransform() {
		initializeTransforms();
		return mTransform;
	}

	/**
	 * Recomputes the transform if images were added since the last computation. Falls back to an uncalibrated coplanar
	 * transform if there are no images or the transform cannot be created.
	 */
	private synchronized void initializeTransforms() {
		if (!mDirtyState) { return; }

		try {
			// Set before the attempt; setUncalibratedCoplanarTransform clears it on the fallback
			// paths.
			mInputSpaceTransformValid = true;

			if (getNumberOfImages() == 0) {
				setUncalibratedCoplanarTransform();
			} else {
				mTransform = computeTransform();
			}
		} catch (TransformException ex) {
			DebugManager.getDefault().printException("Failed to create voxel-to-world transform", ex);
			setUncalibratedCoplanarTransform();
		}
		// Cleared even after a fallback, so a failing image set is not retried until another grid
		// is added.
		mDirtyState = false;
	}

	private void setUncalibratedCoplanarTransform() {
		mInputSpaceTransformValid = false;
		mSpatialRelationship = SpatialRelationship.COPLANAR;

		try {
			FrameOfReference frameOfReference = mCommonFrameOfReference != null ? mCommonFrameOfReference
					: FrameOfReference.getInstance("UncalibratedTransform");
			mTransform = new CoplanarVoxelToWorldTransform(
					Collections.singleton(ImageGrid.createAxialGrid(frameOfReference)), frameOfReference, 1.0);
		} catch (TransformException ex) {
			// The fallback is built from one generated axial grid and is expected never to fail; a
			// failure becomes unchecked.
			throw new RuntimeException("Should not happen: failed to create error transform", ex);
		}
	}

	/**
	 * Returns whether the transform was computed from the registered images, rather than being an uncalibrated
	 * fallback transform.
	 */
	public boolean isInputSpaceTransformValid() {
		initializeTransforms();
		return mInputSpaceTransformValid;
	}

	/**
	 * Returns whether the combination of input-space and view-space results in an orthogonal system. This is true only
	 * when:
	 * <ul>
	 * <li>A minimum of two images exist and the space is indexed</li>
	 * <li>The row and column vectors of the first image and the offset between the first two images form an
	 * orthogonal system</li>
	 * </ul>
	 * 
	 * @return whether an orthogonal system exists between the list of images and the list ordered by the ImageSorter
	 *         generating this.
	 */
	public boolean isOrthogonalSystem() {
		// Checked before initializing, so fewer than two images returns without computing.
		if (getNumberOfImages() < 2) { return false; }
		initializeTransforms();
		if (!isSpaceIndexed()) { return false; }
		ImageGrid image1 = getImageGrid(0);
		ImageGrid image2 = getImageGrid(1);
		// Uses the first two grids in id order, not the first and last.
		return Coordinate4D.isOrthogonalSystem(image1.getImageRowVector(), image1.getImageColumnVector(), image2
				.getOrigin().minus(image1.getOrigin()), ANGLE_SINE_TOLERANCE);
	}

	/**
	 * Determines the spatial relationship between the images. A single image is always coplanar; otherwise the
	 * relationship is determined by an ImageGridMatcher spanning the first and last images.
	 * 
	 * @return spatial relationship enum which describes the relationship between the input images
	 */
	private SpatialRelationship determineSpatialRelationship() {
		int count = getNumberOfImages();
		// Zero or one image is treated as coplanar.
		if (count <= 1) { return SpatialRelationship.COPLANAR; }

		List imageGrids = mImageOrder.getImageGridListById();
		ImageGrid imageGrid0 = (ImageGrid) imageGrids.get(0);
		ImageGrid imageGrid1 = (ImageGrid) imageGrids.get(count - 1);
		// The matcher spans the first and last grids by list position, indices 0 and count-1.
		ImageGridMatcher matcher = new ImageGridMatcher(imageGrid0, imageGrid1, 0, count - 1);
		return matcher.determineSpatialRelationship(imageGrids);
	}
}
