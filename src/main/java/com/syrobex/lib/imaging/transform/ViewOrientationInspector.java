package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.logging.DebugUtilities;

/**
 * Used to determine the view orientation of an image from its DICOM attributes.
 */
public class ViewOrientationInspector {

	public static final double MIN_ANGLE_TOLERANCE = 30.0;
	public static final double MAX_ANGLE_TOLERANCE = 60.0;

	/**
	 * Looks up the view orientation for a DICOM image. <code>null</code> will be returned if the view orientation
	 * cannot be determined.
	 * <p>
	 * This function starts by getting the view orientation from the image's slice normal and the view orientation from
	 * the image's series description.
	 * <ul>
	 * <li>If a view orientation was determined from the slice normal and the angle between the slice normal and that
	 * view orientation is smaller than {@link #MIN_ANGLE_TOLERANCE} or larger than {@link #MAX_ANGLE_TOLERANCE}, the
	 * view orientation from the slice normal is returned.</li>
	 * <li>Otherwise the view orientation from the series description is returned, if there is one.</li>
	 * <li>Otherwise the view orientation from the slice normal is returned (which might be <code>null</code>).</li>
	 * </ul>
	 * 
	 * @param dataset the DICOM image
	 * @return the view orientation or <code>null</code> if the view orientation cannot be determined
	 */
	public static ViewOrientation lookup(ImageDicomValueAccessor dataset) {
		Coordinate4D sliceNormal = ImageGridDicomUtils.getNormalVector(dataset);
		ViewOrientation viewOrientationFromSliceNormal = getViewOrientationFromSliceNormal(sliceNormal);
		ViewOrientation viewOrientationFromSeriesDescription = getViewOrientationFromSeriesDescription(dataset
				.getElementValueString(97, ""));
		double slicePlaneAngle = slicePlaneAngle(viewOrientationFromSliceNormal, sliceNormal);
		return determineViewOrientation(viewOrientationFromSliceNormal, viewOrientationFromSeriesDescription,
				slicePlaneAngle);
	}

	public static ViewOrientation determineViewOrientation(ViewOrientation viewOrientationFromSliceNormal,
			ViewOrientation viewOrientationFromSeriesDescription, double slicePlaneAngle) {

		// Near 0 or near 90 degrees the geometry is trusted; between 30 and 60 degrees the series
		// description wins if present. A NaN angle fails both comparisons.
		if (viewOrientationFromSliceNormal != null
				&& (slicePlaneAngle < MIN_ANGLE_TOLERANCE || slicePlaneAngle > MAX_ANGLE_TOLERANCE)) {
			return viewOrientationFromSliceNormal;
		}
		if (viewOrientationFromSeriesDescription != null) { return viewOrientationFromSeriesDescription; }
		return viewOrientationFromSliceNormal;
	}

	public static ViewOrientation getViewOrientationFromSeriesDescription(String seriesDesc) {
		// Checked in order SAG, COR, AX, so a description containing several matches resolves to
		// the earliest one listed; matching is by substring. Null input throws.
		seriesDesc = seriesDesc.toUpperCase();
		if (seriesDesc.contains("SAG")) {
			return ViewOrientation.SAGITTAL;
		} else if (seriesDesc.contains("COR")) {
			return ViewOrientation.CORONAL;
		} else if (seriesDesc.contains("AX")) { return ViewOrientation.AXIAL; }
		return null;
	}

	private static double slicePlaneAngle(ViewOrientation imageOrientation, Coordinate4D sliceNormal) {
		// NaN makes both tolerance comparisons false in determineViewOrientation.
		if (imageOrientation == null) { return Double.NaN; }

		// Absolute cosine folds opposite normals together, giving an angle in 0..90 degrees.
		double slicePlaneAngle = Math.acos(Math.abs(imageOrientation.cosineAngle(sliceNormal))) * 180d / Math.PI;
		return slicePlaneAngle;
	}

	private static ViewOrientation getViewOrientationFromSliceNormal(Coordinate4D sliceNormal) {
		if (sliceNormal == null) { return null; }

		try {
			return ViewOrientation.getViewOrientationFromSliceNormal(sliceNormal);

		} catch (IllegalArgumentException ex) {
			DebugUtilities.printException("Could not determine ViewOrientation", ex);
			return null;
		}
	}

}
