/*
 * Holds the ultrasound-region values of one image region: spatial format code, physical unit
 * codes, physical deltas per pixel and the region's bounding corners. The values are set once in
 * the constructor and only read back through getters. The fields are boxed, so any of them may be
 * null to mark a missing value. The public constants list the unit and format codes. In this
 * document, the pixel-spacing extractor accepts only unit code 3 (PHYSICAL_UNITS_CM) and format
 * code 1 (SPATIAL_FORMAT_2D).
 */
package com.syrobex.lib.dicomtools;

public class UltrasoundRegion {

	public static final int PHYSICAL_UNITS_NONE = 0x0000;

	public static final int PHYSICAL_UNITS_PERCENT = 0x0001;

	public static final int PHYSICAL_UNITS_DB = 0x0002;

	public static final int PHYSICAL_UNITS_CM = 0x0003;

	public static final int PHYSICAL_UNITS_SECOND = 0x0004;

	public static final int PHYSICAL_UNITS_HERTZ = 0x0005;

	public static final int PHYSICAL_UNITS_DB_PER_SECOND = 0x0006;

	public static final int PHYSICAL_UNITS_CM_PER_SECOND = 0x0007;

	public static final int PHYSICAL_UNITS_CM2 = 0x0008;

	public static final int PHYSICAL_UNITS_CM2_PER_SECOND = 0x0009;

	public static final int PHYSICAL_UNITS_CM3 = 0x000A;

	public static final int PHYSICAL_UNITS_CM3_PER_SECOND = 0x000B;

	public static final int PHYSICAL_UNITS_DEGREE = 0x000C;

	public static final int SPATIAL_FORMAT_NONE = 0;

	public static final int SPATIAL_FORMAT_2D = 1;

	public static final int SPATIAL_FORMAT_MMODE = 2;

	public static final int SPATIAL_FORMAT_SPECTRAL = 3;

	public static final int SPATIAL_FORMAT_WAVEFORM = 4;

	public static final int SPATIAL_FORMAT_GRAPHICS = 5;

	private final Integer mRegionSpatialFormat;

	private final Integer mPhysicalUnitsX;

	private final Integer mPhysicalUnitsY;

	/**
	 * Physical size of one pixel step along X, measured in the unit given by mPhysicalUnitsX.
	 */
	private final Double mPhysicalDeltaX;

	private final Double mPhysicalDeltaY;

	/**
	 * The four location fields mark the region's corners, min X0/Y0 and max X1/Y1, in pixel
	 * coordinates.
	 */
	private final Long mRegionLocationMinX0;

	private final Long mRegionLocationMinY0;

	private final Long mRegionLocationMaxX1;

	private final Long mRegionLocationMaxY1;

	/**
	 * Stores the arguments as given, with no null, range or ordering checks, so a max corner below
	 * the min corner is kept unchanged.
	 */
	public UltrasoundRegion(Integer regionSpatialFormat, Integer physicalUnitsX, Integer physicalUnitsY,
			Double physicalDeltaX, Double physicalDeltaY, Long regionLocationMinX0, Long regionLocationMinY0,
			Long regionLocationMaxX1, Long regionLocationMaxY1) {
		mRegionSpatialFormat = regionSpatialFormat;
		mPhysicalUnitsX = physicalUnitsX;
		mPhysicalUnitsY = physicalUnitsY;
		mPhysicalDeltaX = physicalDeltaX;
		mPhysicalDeltaY = physicalDeltaY;
		mRegionLocationMinX0 = regionLocationMinX0;
		mRegionLocationMinY0 = regionLocationMinY0;
		mRegionLocationMaxX1 = regionLocationMaxX1;
		mRegionLocationMaxY1 = regionLocationMaxY1;
	}

	public Integer getRegionSpatialFormat() {
		return mRegionSpatialFormat;
	}

	public Integer getPhysicalUnitsX() {
		return mPhysicalUnitsX;
	}

	public Integer getPhysicalUnitsY() {
		return mPhysicalUnitsY;
	}

	public Double getPhysicalDeltaX() {
		return mPhysicalDeltaX;
	}

	public Double getPhysicalDeltaY() {
		return mPhysicalDeltaY;
	}

	public Long getRegionLocationMinX0() {
		return mRegionLocationMinX0;
	}

	public Long getRegionLocationMinY0() {
		return mRegionLocationMinY0;
	}

	public Long getRegionLocationMaxX1() {
		return mRegionLocationMaxX1;
	}

	public Long getRegionLocationMaxY1() {
		return mRegionLocationMaxY1;
	}
}
