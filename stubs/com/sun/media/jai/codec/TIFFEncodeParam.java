/*
 * Replacement for the TIFF codec of JAI, com.sun.media.jai.codec (not served on Maven Central),
 * written over the JDK TIFF ImageIO plugin: only the members the project calls.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam
{
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_JPEG_TTN2 = 7;
	public static final int COMPRESSION_PACKBITS = 32773;
	public static final int COMPRESSION_DEFLATE = 32946;

	private int mCompression = COMPRESSION_NONE;
	private TIFFField[] mExtraFields = new TIFFField[0];

	public void setCompression(int compression)
	{
		mCompression = compression;
	}

	public int getCompression()
	{
		return mCompression;
	}

	public void setExtraFields(TIFFField[] fields)
	{
		mExtraFields = fields;
	}

	public TIFFField[] getExtraFields()
	{
		return mExtraFields;
	}
}
