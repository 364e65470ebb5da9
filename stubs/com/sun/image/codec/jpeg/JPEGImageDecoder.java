/*
 * Replacement for com.sun.image.codec.jpeg (gone from the JDK), written over ImageIO: only the
 * members the project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder
{
	private final InputStream mStream;

	JPEGImageDecoder(InputStream stream)
	{
		mStream = stream;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException
	{
		// Any format ImageIO reads is accepted, not only JPEG.
		BufferedImage image = ImageIO.read(mStream);
		if (image == null)
		{
			throw new IOException("Not a JPEG image");
		}
		return image;
	}
}
