/*
 * Contract for writing a map of tag entries into an MP3 file.
 */
package com.syrobex.audio.mp3;

import java.io.File;
import java.util.Map;

public interface Mp3TagWriter {	
	void writeTags(final File destinationFile, final Map tags) throws TagException;
}
