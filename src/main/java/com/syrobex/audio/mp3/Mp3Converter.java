package com.syrobex.audio.mp3;

import java.io.File;
import java.io.IOException;

/**
 * Converts a wav file into an mp3 file.
 */
public interface Mp3Converter {
	
	/**
	 * Convert a given wav file into an mp3 file
	 * @param source The wav file to convert.
	 * @param mp3Destination The mp3 file name.
	 * @return true if successfully converted, false otherwise.
	 * @throws InterruptedException
	 */
	boolean convert(File source, File mp3Destination) throws IOException, InterruptedException;
}
