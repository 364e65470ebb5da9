/*
 * Replacement for com.sun.image.codec.jpeg (gone from the JDK), written over ImageIO: only the
 * members the project calls.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
	public static final int DENSITY_UNIT_DOTS_INCH = 1;
	public static final int DENSITY_UNIT_DOTS_CM = 2;

	private float mQuality = 0.75f;
	private int mDensityUnit = DENSITY_UNIT_ASPECT_RATIO;
	private int mXDensity = 1;
	private int mYDensity = 1;

	/**
	 * @param quality from 0 (smallest file) to 1 (best image)
	 * @param forceBaseline kept for the callers; ImageIO writes baseline tables anyway
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		mQuality = quality;
	}

	public float getQuality()
	{
		return mQuality;
	}

	public void setDensityUnit(int unit)
	{
		mDensityUnit = unit;
	}

	public int getDensityUnit()
	{
		return mDensityUnit;
	}

	public void setXDensity(int density)
	{
		mXDensity = density;
	}

	public int getXDensity()
	{
		return mXDensity;
	}

	public void setYDensity(int density)
	{
		mYDensity = density;
	}

	public int getYDensity()
	{
		return mYDensity;
	}
}
