/*
 * Replacement for the TIFF codec of JAI, com.sun.media.jai.codec (not served on Maven Central),
 * written over the JDK TIFF ImageIO plugin: only the members the project calls.
 */
package com.sun.media.jai.codec;

/** One TIFF directory entry; data is char[] for SHORT and long[][] (numerator, denominator) for RATIONAL. */
public class TIFFField
{
	/**
	 * JAI defines more field types; only these two exist here.
	 */
	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	private final int mTag;
	private final int mType;
	private final int mCount;
	private final Object mData;

	public TIFFField(int tag, int type, int count, Object data)
	{
		mTag = tag;
		mType = type;
		mCount = count;
		mData = data;
	}

	public int getTag()
	{
		return mTag;
	}

	public int getType()
	{
		return mType;
	}

	public int getCount()
	{
		return mCount;
	}

	public Object getData()
	{
		return mData;
	}
}
