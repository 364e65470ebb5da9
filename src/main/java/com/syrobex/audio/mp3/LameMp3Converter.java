/*
 * Converts a WAV file to MP3 by running the external lame encoder with quiet output and high
 * quality, and reports success as exit code zero; main converts fixed files in /tmp.
 */
package com.syrobex.audio.mp3;

import com.syrobex.lib.process.CommandLauncher;

import java.io.File;
import java.io.IOException;

public class LameMp3Converter implements Mp3Converter {

	public boolean convert(final File source, final File destination) throws IOException, InterruptedException {
		CommandLauncher launcher = new CommandLauncher("Mp3 Conversion", "lame");
		launcher.appendParameters("--quiet", "-h", source.getCanonicalPath(), destination.getPath());
		Process mp3MakerProcess = launcher.launch();
		try {
			return mp3MakerProcess.waitFor() == 0;
		} catch (InterruptedException e) {
			mp3MakerProcess.destroy();
			throw e;
		}
	}
	
	
	public static void main(String[] args) throws IOException, InterruptedException {
		File source = new File("/tmp", "source.wav");
		File destination = new File("/tmp", "destination.mp3");
		
		Mp3Converter converter = new LameMp3Converter();
		converter.convert(source, destination);
		System.out.println("Done.");
	}
}
