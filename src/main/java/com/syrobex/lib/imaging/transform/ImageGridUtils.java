/*
 * Static helpers that build and compare ImageGrid geometry, with no state of their own.
 * getImageGrid turns a CoordinateProvider's position, orientation and spacing into an ImageGrid.
 * When a value is missing it falls back step by step: to patient-orientation vectors, then unit
 * axes, the zero origin, and aspect-ratio or unit spacing, recording each fallback in the known
 * and calibrated flags. getSpatialVector and getPatientOrientationVector decode raw array field
 * values into Coordinate4D vectors. The remaining methods measure between grids: parallelism,
 * slice separations, signed position along the normal, relative alignment and a voxel-to-world
 * transform for a stack of frames.
 */
package com.syrobex.lib.imaging.transform;

import Jama.Matrix;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public class ImageGridUtils {
	/**
	 * Any row or column vector within this distance of the zero coordinate counts as having no
	 * usable direction.
	 */
	private static final double ROW_COLUMN_VECTOR_TOLERANCE = 1e-9;
	private static final int NUM_SPATIAL_DIMENSIONS = 3;

	/**
	 * Source of the raw geometry getImageGrid reads: a null position, invalid orientation vectors
	 * or a spacing of zero or less each trigger a fallback there.
	 */
	public interface CoordinateProvider {

		Coordinate4D getPosition();

		Coordinate4D getRowVector();

		Coordinate4D getColumnVector();

		Coordinate4D getPatientOrientationRowVector();

		Coordinate4D getPatientOrientationColumnVector();

		double getRowSpacing();

		double getColumnSpacing();

		Object[] getPixelAspectRatio();

		boolean hasMagnificationFactor();

		double getMagnificationFactor();

		FrameOfReference getFrameOfReference();

		boolean hasValidUltrasoundRegion();

	}

	public static ImageGrid copyWithNewImageId(ImageGrid image, ImageId imageId) {
		// Every attribute of the source grid is carried over unchanged except the image id.
		return new ImageGrid(image.getFrameOfReference(), imageId, image.getNumberOfColumns(), image.getNumberOfRows(),
				image.getOrigin(), image.getPixelRowVector(), image.getPixelColumnVector(), image.isPositionKnown(),
				image.isOrientationKnown(), image.isCalibrated(), image.hasMagnificationFactor(),
				image.getMagnificationFactor());
	}

	/** Reject orientations that are null or nearly zero-length. */
	public static boolean isOrientationPatientValid(Coordinate4D imgRowVec, Coordinate4D imgColVec) {
		if (imgRowVec == null || imgColVec == null)
			return false;
		// A vector this short cannot define an image axis, so the pair is rejected even if the
		// other vector is fine.
		if (imgRowVec.isNear(Coordinate4D.ZERO_COORD, ROW_COLUMN_VECTOR_TOLERANCE)) {
			return false;
		}
		if (imgColVec.isNear(Coordinate4D.ZERO_COORD, ROW_COLUMN_VECTOR_TOLERANCE)) {
			return false;
		}
		return true;
	}

	/**
	 * Get the distances between successive images. Pairs of images that are not parallel get defaultValue.
	 */
	public static double[] getSeparations(List images, double defaultValue, double tolerance) {
		// With n images the result has n-1 entries, one per neighbouring pair, so zero or one
		// image yields an empty array.
		if (images.size() < 2) {
			return new double[0];
		}
		double[] distances = new double[images.size() - 1];
		for (int iImage = 0; iImage < distances.length; ++iImage) {
			// The raw list is assumed to hold ImageGrid objects; any other element type fails the
			// cast.
			ImageGrid firstImage = (ImageGrid)images.get(iImage);
			ImageGrid nextImage = (ImageGrid)images.get(iImage + 1);
			if (imagesAreParallel(firstImage, nextImage, tolerance)) {
				// The separation is the distance from the first grid's pixel plane to the next
				// grid's origin, which only means a slice gap when the planes are parallel.
				distances[iImage] = firstImage.getPixelBoundedPlane().getDistanceToPoint(nextImage.getOrigin());
			} else {
				distances[iImage] = defaultValue;
			}
		}
		return distances;
	}

	/**
	 * @see #getSeparations(List, double, double)
	 */
	public static double getSeparation(ImageGrid image1, ImageGrid image2, double defaultValue, double tolerance) {
		if (imagesAreParallel(image1, image2, tolerance)) {
			return image1.getPixelBoundedPlane().getDistanceToPoint(image2.getOrigin());
		} else {
			return defaultValue;
		}
	}

	public static boolean imagesAreParallel(ImageGrid image1, ImageGrid image2, double tolerance) {
		// Both the row and column directions must match within tolerance; matching row vectors
		// alone is not enough.
		return image1.getPixelRowVector().isParallelTo(image2.getPixelRowVector(), tolerance)
				&& image1.getPixelColumnVector().isParallelTo(image2.getPixelColumnVector(), tolerance);
	}

	/** @see LinearTransform3D */
	public static LinearTransform3D calculateGridAlignment(ImageGrid imageRef, ImageGrid imageMoving)
			throws TransformException {
		// Reference image
		BoundedPlane refImagePlane = imageRef.getImageBoundedPlane();
		Coordinate4D refOrigin = refImagePlane.getMidpoint();
		LinearTransform3D refTransform3D = new LinearTransform3D(refOrigin, refImagePlane.getRowVector(),
				refImagePlane.getColumnVector(), 1.0);

		// Moving image
		BoundedPlane moveImagePlane = imageMoving.getImageBoundedPlane();
		Coordinate4D moveOrigin = moveImagePlane.getMidpoint();
		LinearTransform3D moveTransform3D = new LinearTransform3D(moveOrigin, moveImagePlane.getRowVector(),
				moveImagePlane.getColumnVector(), 1.0);

		// refTransform3D's inverse maps a world point into the reference plane's local axes, and
		// moveTransform3D maps those same local coordinates back out through the moving plane. The
		// product therefore sends each point of the reference image to the matching point of the
		// moving image. A TransformException rises when either plane's axes give a singular
		// matrix.
		Matrix relativeTransformMatrix = moveTransform3D.getMatrix()
				.times(refTransform3D.getInverseMatrix());

		return new LinearTransform3D(relativeTransformMatrix);
	}

	/**
	 * @return the distance of this image plane from the origin, signed so that positive distances indicate locations
	 *         "ahead" of the origin.
	 */
	public static double calculateNormalPosition(ImageGrid image) {
		Coordinate4D normal = image.getImageBoundedPlane().getNormal();
		// We want to know the distance to the plane that's normal to the direction vector.
		double distance = normal.spatialDotProduct(image.getOrigin());
		// If the normal's major component is negative, invert
		// the distance so that the sign does not depend on
		// which way the normal points.
		if (normal.get(normal.getMajorSpatialIndex()) < 0.0) {
			distance = -distance;
		}
		return distance;
	}

	public static ImageGrid getImageGrid(ImageId id, int rows, int cols, CoordinateProvider coordinateProvider) {
		// Zero rows or columns are accepted; only negative counts are rejected.
		if (cols < 0 || rows < 0) {
			throw new java.lang.IllegalArgumentException("Cannot create ImageGrid with missing rows or colums");
		}
		boolean positionKnown = true;
		boolean orientationKnown = true;
		boolean isCalibrated = true;

		boolean hasValidRegion = coordinateProvider.hasValidUltrasoundRegion();

		Coordinate4D rowVector = coordinateProvider.getRowVector();
		Coordinate4D colVector = coordinateProvider.getColumnVector();
		// A valid ultrasound region forces both checks to fail, so such images always get the unit
		// axes below and orientationKnown false.
		if (!isOrientationPatientValid(rowVector, colVector) || hasValidRegion) {
			rowVector = coordinateProvider.getPatientOrientationRowVector();
			colVector = coordinateProvider.getPatientOrientationColumnVector();
			if (!isOrientationPatientValid(rowVector, colVector) || hasValidRegion) {
				// Last resort: the x and y unit axes, with the grid flagged as having unknown
				// orientation.
				rowVector = new Coordinate4D(1, 0, 0);
				colVector = new Coordinate4D(0, 1, 0);
				orientationKnown = false;
			}
		}

		Coordinate4D position = coordinateProvider.getPosition();
		if (position == null) {
			// The zero origin is only a placeholder, so positionKnown is cleared for callers.
			position = new Coordinate4D(0, 0, 0);
			positionKnown = false;
		}

		double deltaRow = coordinateProvider.getRowSpacing();
		double deltaCol = coordinateProvider.getColumnSpacing();
		// If either spacing is zero or negative, both are replaced, so the grid keeps at least the
		// pixel shape but loses physical units.
		if (deltaRow <= 0 || deltaCol <= 0) {
			isCalibrated = false;
			Object[] pixelAspectRatio = coordinateProvider.getPixelAspectRatio();
			if (isInvalidRatio(pixelAspectRatio)) {
				deltaCol = 1.0;
				deltaRow = 1.0;
			} else {
				deltaCol = 1.0;
				// Example: an aspect ratio of [2, 3] gives deltaCol 1.0 and deltaRow 1.5.
				deltaRow = ((Number)pixelAspectRatio[1]).doubleValue() / ((Number)pixelAspectRatio[0]).doubleValue();
			}
		}

		// Scaling the unit directions by the spacings makes each vector one pixel step in world
		// units.
		rowVector.timesEquals(deltaRow);
		colVector.timesEquals(deltaCol);

		return new ImageGrid(coordinateProvider.getFrameOfReference(), id, cols, rows, position, rowVector, colVector,
				positionKnown, orientationKnown, isCalibrated, coordinateProvider.hasMagnificationFactor(),
				coordinateProvider.getMagnificationFactor());
	}

	private static boolean isInvalidRatio(Object[] pixelAspectRatio) {
		// A null array, fewer than two entries or a zero in either entry means no usable ratio;
		// elements that are not Numbers throw ClassCastException.
		return (pixelAspectRatio == null || pixelAspectRatio.length < 2
				|| ((Number)pixelAspectRatio[0]).doubleValue() == 0
				|| ((Number)pixelAspectRatio[1]).doubleValue() == 0);
	}

	/** @param index zero-based position of the first of the three values in fieldValue. */
	public static Coordinate4D getSpatialVector(Object fieldValue, int index) {
		if (!(fieldValue instanceof Object[])) {
			return null;
		}
		Object[] values = (Object[])fieldValue;
		// Example: index 3 needs at least six values, reading elements 3, 4 and 5 as x, y and z.
		if (values.length < index + NUM_SPATIAL_DIMENSIONS) {
			return null;
		}
		// Non-numeric elements fail this cast with ClassCastException rather than returning null.
		double x = ((Number)values[index]).doubleValue();
		double y = ((Number)values[index + 1]).doubleValue();
		double z = ((Number)values[index + 2]).doubleValue();
		return new Coordinate4D(x, y, z);
	}

	/** @return null if fieldValue is not a Patient Orientation value */
	public static Coordinate4D getPatientOrientationVector(Object fieldValue, int index) {
		String patientOrientation = ImageGridUtils.getPatientOrientation(fieldValue, index);
		return ImageGridUtils.getPatientOrientationVector(patientOrientation);
	}

	/**
	 * @return a String (e.g. "R", "L", "P", "A", "H", "F")
	 * @param index zero-based position of the value in fieldValue.
	 */
	public static String getPatientOrientation(Object fieldValue, int index) {
		if (fieldValue == null) {
			return null;
		}
		if (!(fieldValue instanceof Object[])) {
			return null;
		}
		Object[] values = (Object[])fieldValue;
		if (values.length < 2) {
			return null;
		}
		if (!(values[0] instanceof String)) {
			return null;
		}
		return (String)values[index];
	}

	/** @param patientOrientation a String (e.g. "R", "L", "P", "A", "H", "F") */
	private static Coordinate4D getPatientOrientationVector(String patientOrientation) {
		// Only the first character counts, compared case-insensitively, so "lp" maps like "L"; any
		// letter outside the six gives null.
		if (patientOrientation == null || (patientOrientation.length() < 1)) {
			return null;
		}
		char orientation = Character.toUpperCase(patientOrientation.charAt(0));
		// L, P and H give the positive x, y and z unit vectors; R, A and F give their negatives.
		if (orientation == 'L') {
			return new Coordinate4D(1, 0, 0);
		} else if (orientation == 'R') {
			return new Coordinate4D(-1, 0, 0);
		} else if (orientation == 'P') {
			return new Coordinate4D(0, 1, 0);
		} else if (orientation == 'A') {
			return new Coordinate4D(0, -1, 0);
		} else if (orientation == 'H') {
			return new Coordinate4D(0, 0, 1);
		} else if (orientation == 'F') {
			return new Coordinate4D(0, 0, -1);
		}
		return null;
	}

	public static double getDimensionSpacing(double[] spacings, int index) {
		if (spacings == null) {
			// A null array reads as zero spacing; an index outside a non-null array throws
			// ArrayIndexOutOfBoundsException.
			return 0.0;
		}
		return spacings[index];
	}

	/**
	 * Builds the voxel-to-world transform from the first and last image grids, spacing the frames evenly between
	 * their origins.
	 * @param image The first image grid; its origin and pixel vectors define the transform.
	 */
	public static LinearTransform3D computeVoxelToWorldLinearTransform3D(ImageGrid image, ImageGrid imageLast, int numberOfFrames) {
		Coordinate4D origin = image.getOrigin();
		Coordinate4D xAxis = image.getPixelRowVector();
		Coordinate4D yAxis = image.getPixelColumnVector();
		Coordinate4D xAxisNorm = xAxis.normalizeSpatialLength();
		Coordinate4D yAxisNorm = yAxis.normalizeSpatialLength();
		double xAxisLen = xAxis.spatialLength();
		double yAxisLen = yAxis.spatialLength();
		Coordinate4D xNorm = xAxisNorm.times(xAxisLen);
		Coordinate4D yNorm = yAxisNorm.times(yAxisLen);
		Coordinate4D originLast = imageLast.getOrigin();
		// The step between frames is the origin-to-origin span divided by the number of gaps.
		// Example: origins at z = 0 and z = 10 with 6 frames give a step of 2 along z.
		Coordinate4D vec = originLast.minus(origin);
		vec.timesEquals(1.0 / (double) (numberOfFrames - 1));
		LinearTransform3D voxelToWorld;
		try {
			voxelToWorld = new LinearTransform3D(origin, xNorm, yNorm, vec);
		} catch (TransformException e) {
			// A singular axis set shows up as TransformException; it is rethrown unchecked with
			// the original stack trace kept.
			IllegalArgumentException ex = new IllegalArgumentException(
					"Source images are not space calibrated: voxel-to-world transform cannot be computed: "
							+ e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return voxelToWorld;
	}
}
