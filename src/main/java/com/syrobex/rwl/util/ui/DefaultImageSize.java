/*
 * Holds a fixed width and height exposed through ImageSize. For example, a width of 640 and a
 * height of 480 print as (w:640, h:480).
 */
package com.syrobex.rwl.util.ui;

import com.syrobex.lib.desktoputilities.util.ImageSize;

public class DefaultImageSize implements ImageSize
{
	private final int mWidth;
	private final int mHeight;

	public DefaultImageSize(int imageWidth, int imageHeight)
	{
		mWidth = imageWidth;
		mHeight = imageHeight;
	}

	@Override
	public int getImageHeight()
	{
		return mHeight;
	}

	@Override
	public int getImageWidth()
	{
		return mWidth;
	}

	@Override
	public String toString()
	{
		return "(w:" + getImageWidth() + ", h:" + getImageHeight() + ")";
	}
}
