/*
 * Replacement for com.sun.image.codec.jpeg (gone from the JDK), written over ImageIO: only the
 * members the project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec
{
	/**
	 * The stream is not read here; it is only kept for the encoder, as in the real codec.
	 */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream stream)
	{
		return new JPEGImageEncoder(stream);
	}

	public static JPEGImageDecoder createJPEGDecoder(InputStream stream)
	{
		return new JPEGImageDecoder(stream);
	}

	/**
	 * The image is ignored here; the real codec derives the settings from it.
	 */
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
	{
		return new JPEGEncodeParam();
	}
}
