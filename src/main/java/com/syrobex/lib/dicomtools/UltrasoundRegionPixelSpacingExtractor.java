/*
 * Derives pixel spacing in millimetres from the ultrasound regions that a data provider reports.
 * validateRegions keeps the indexes of regions with 2D format, centimetre units on both axes,
 * non-null deltas and non-null corners. If the valid regions do not all share the same deltas, no
 * spacing is produced. Otherwise the first valid region's deltas are scaled from centimetres to
 * millimetres.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UltrasoundRegionPixelSpacingExtractor {

	// Conversion constant.
	private static final Double MM_PER_CM = 10.0;

	/**
	 * May be null, in which case getValidRegionIndexes returns an empty list and both public
	 * getters return null.
	 */
	private final UltrasoundRegionDataProvider mDataProvider;

	public UltrasoundRegionPixelSpacingExtractor(UltrasoundRegionDataProvider dataProvider) {
		mDataProvider = dataProvider;
	}

	/**
	 * Returns null when no region is valid, when regions conflict, or when there is no provider,
	 * and logs a warning only for the conflict case.
	 */
	public Double[] getPixelSpacing() {
		List validRegionIndexes = getValidRegionIndexes(true);

		if (validRegionIndexes.isEmpty()) {
			return null;
		}
		// The pixel spacing is taken from the first valid region.
		return extractPixelSpacing((Integer)validRegionIndexes.get(0));
	}

	/**
	 * The flag controls only the conflict warning, so getRealPhysicalDeltaInMm can reuse the same
	 * checks without logging a second time.
	 */
	private List getValidRegionIndexes(boolean printConflictingWarning) {
		if (mDataProvider == null) {
			return Collections.EMPTY_LIST;
		}
		// Runs after the null check on the provider, because validateRegions calls the provider
		// directly.
		List validRegionIndexes = validateRegions();

		if (hasConflictingRegions(validRegionIndexes)) {
			if (printConflictingWarning) {
				DebugUtilities
						.printWarning("The image has conflicting ultrasound regions. Physical deltas are different for "
								+ "at least two regions. Ultrasound region won't be used to compute the PixelSpacing.");
			}
			return Collections.EMPTY_LIST;
		}
		return validRegionIndexes;
	}

	/**
	 * Returns [deltaY, deltaX] multiplied by 10 and keeps the signs; for example, deltaX 0.02 and
	 * deltaY -0.03 give [-0.3, 0.2].
	 */
	public Double[] getRealPhysicalDeltaInMm() {
		List validRegionIndexes = getValidRegionIndexes(false);

		if (validRegionIndexes.isEmpty()) {
			return null;
		}
		// The physical deltas are taken from the first valid region.
		Integer regionIndex = (Integer)validRegionIndexes.get(0);
		Double physicalDeltaY = mDataProvider.getPhysicalDeltaY(regionIndex);

		Double physicalDeltaInCentimeters = mDataProvider.getPhysicalDeltaX(regionIndex);
		return new Double[] {physicalDeltaY * MM_PER_CM.doubleValue(),
				physicalDeltaInCentimeters * MM_PER_CM.doubleValue()};
	}

	/**
	 * Returns absolute values in the order Y then X, despite the local names; deltaX 0.02 cm and
	 * deltaY -0.03 cm give [0.3, 0.2]. The caller must pass a region whose deltas are non-null, or
	 * unboxing throws.
	 */
	public Double[] extractPixelSpacing(Integer regionIndex) {
		Double deltaXMm = Double.valueOf(Math.abs(mDataProvider.getPhysicalDeltaY(regionIndex).doubleValue()
				* MM_PER_CM.doubleValue()));
		Double deltaYMm = Double.valueOf(Math.abs(mDataProvider.getPhysicalDeltaX(regionIndex).doubleValue()
				* MM_PER_CM.doubleValue()));
		return new Double[] {deltaXMm, deltaYMm};
	}

	/**
	 * Compares every region against the first one with Double.equals, so values must match
	 * exactly. For example, 0.1 and 0.1000001 count as a conflict.
	 */
	public boolean hasConflictingRegions(List validRegionIndexes) {
		if (validRegionIndexes.size() <= 1) {
			return false;
		}
		Double firstDeltaX = mDataProvider.getPhysicalDeltaX((Integer)validRegionIndexes.get(0));

		Double firstDeltaY = mDataProvider.getPhysicalDeltaY((Integer)validRegionIndexes.get(0));

		// The loop also compares the first region with itself, which always matches and does no
		// harm.
		for (Integer validRegionIndex : (List<Integer>)validRegionIndexes) {
			Double deltaX = mDataProvider.getPhysicalDeltaX(validRegionIndex);

			Double deltaY = mDataProvider.getPhysicalDeltaY(validRegionIndex);

			if (!deltaX.equals(firstDeltaX) || !deltaY.equals(firstDeltaY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps indexes in ascending order, so index 0 of the result is the lowest valid region.
	 */
	public List validateRegions() {
		List validRegions = new ArrayList();
		int numberOfRegions = mDataProvider.getNumberOfRegions();

		for (int i = 0; i < numberOfRegions; i++) {
			if (!isRegionValid(Integer.valueOf(i))) {
				continue;
			}
			validRegions.add(Integer.valueOf(i));
		}

		return validRegions;
	}

	/**
	 * The && chain stops at the first failed check, so later provider getters are not called for a
	 * region that has already failed.
	 */
	public boolean isRegionValid(Integer regionIndex) {
		return isSpatialFormatSupported(regionIndex) && arePhysicalUnitsSupported(regionIndex)
				&& arePhysicalDeltasValid(regionIndex) && areRegionLocationsValid(regionIndex);
	}

	public boolean areRegionLocationsValid(Integer regionIndex) {
		return mDataProvider.getRegionLocationMinX0(regionIndex) != null
				&& mDataProvider.getRegionLocationMinY0(regionIndex) != null
				&& mDataProvider.getRegionLocationMaxX1(regionIndex) != null
				&& mDataProvider.getRegionLocationMaxY1(regionIndex) != null;
	}

	public boolean arePhysicalDeltasValid(Integer regionIndex) {
		return mDataProvider.getPhysicalDeltaX(regionIndex) != null
				&& mDataProvider.getPhysicalDeltaY(regionIndex) != null;
	}

	public boolean arePhysicalUnitsSupported(Integer regionIndex) {
		Integer physicalUnitsX = mDataProvider.getPhysicalUnitsX(regionIndex);
		Integer physicalUnitsY = mDataProvider.getPhysicalUnitsY(regionIndex);

		if (physicalUnitsX != null && physicalUnitsY != null) {
			// 3 equals PHYSICAL_UNITS_CM, so only regions measured in centimetres pass; this is
			// why the extractor multiplies by MM_PER_CM.
			return physicalUnitsX.equals(Integer.valueOf(3)) && physicalUnitsY.equals(Integer.valueOf(3));
		}
		return false;
	}

	public boolean isSpatialFormatSupported(Integer regionIndex) {
		Integer spatialFormat = mDataProvider.getRegionSpatialFormat(regionIndex);
		// 1 equals SPATIAL_FORMAT_2D; M-mode, spectral and other formats are rejected.
		return spatialFormat != null && spatialFormat.equals(Integer.valueOf(1));
	}
}
