/*
 * Gives per-region ultrasound values by zero-based index, from 0 up to getNumberOfRegions() minus
 * one. Each getter returns a boxed value, and the extractor in this document treats a null as a
 * missing value that makes the region invalid.
 */
package com.syrobex.lib.dicomtools;

public interface UltrasoundRegionDataProvider {

	int getNumberOfRegions();

	Integer getRegionSpatialFormat(Integer regionIndex);

	Integer getPhysicalUnitsX(Integer regionIndex);

	Integer getPhysicalUnitsY(Integer regionIndex);

	Double getPhysicalDeltaX(Integer regionIndex);

	Double getPhysicalDeltaY(Integer regionIndex);

	Long getRegionLocationMinX0(Integer regionIndex);

	Long getRegionLocationMinY0(Integer regionIndex);

	Long getRegionLocationMaxX1(Integer regionIndex);

	Long getRegionLocationMaxY1(Integer regionIndex);
}
