/*
 * Compresses and decompresses byte arrays with GZIP entirely in memory, and extracts a ZIP stream
 * into a directory. gzip and gunzip both push the data through transferData, which copies in
 * fixed-size chunks and leaves closing the streams to its caller. unzip walks the entries one by
 * one and rejects any entry that would land outside the destination. It then writes each file
 * through FileOperations with the given Interruptor.
 */
package com.syrobex.tools.lib;

import FileUtilities.FileOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility methods related to compression.
 * 
 */
public class CompressionUtils {

	private static final int BUFFER_SIZE = 2048;

	public static byte[] gzip(final byte[] data) throws IOException {
		final ByteArrayInputStream input = new ByteArrayInputStream(data);
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final OutputStream gzipOutput = new GZIPOutputStream(output);
		try {
			transferData(input, gzipOutput);
		} finally {
			// Closing the GZIP stream writes its trailer, so toByteArray must come after this
			// close; read any earlier, the result would be incomplete.
			gzipOutput.close();
		}
		return output.toByteArray();
	}

	public static byte[] gunzip(final byte[] data) throws IOException {
		// The GZIPInputStream constructor reads the header, so data that is not GZIP throws
		// IOException here, before the try.
		final InputStream input = new GZIPInputStream(new ByteArrayInputStream(data));
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			transferData(input, output);
		} finally {
			input.close();
		}
		return output.toByteArray();
	}

	public static void unzip(final ZipInputStream zipStream, final File destination, final Interruptor interruptor)
			throws IOException {
		ZipEntry entry = null;
		while ((entry = zipStream.getNextEntry()) != null) {
			// Path.startsWith compares whole name elements, so a destination "dest" does not
			// accept an entry that resolves into "dest2". getCanonicalFile resolves ".." segments
			// before the check.
			final File extractedFile = new File(destination, entry.getName());
			// reject entries that would be extracted outside the destination directory
			if (!extractedFile.getCanonicalFile().toPath().startsWith(destination.getCanonicalFile().toPath())) {
				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
			}
			if (entry.isDirectory()) {
				FileOperations.createDirectory(extractedFile.getPath());
			} else {
				if (extractedFile.getParentFile() != null) {
					// Parent directories are created first because a file entry can come before
					// its directory entry, or with none at all.
					extractedFile.getParentFile().mkdirs();
				}
				FileOperations.saveFile(extractedFile, zipStream, interruptor);
			}
		}
	}

	private static void transferData(final InputStream input, final OutputStream output) throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// Stops only when read reports end of stream with -1; the loop may take several short
		// reads, each written at its own length.
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
	}

}
