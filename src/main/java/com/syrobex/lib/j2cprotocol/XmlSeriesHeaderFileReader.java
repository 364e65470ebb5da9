/*
 * Builds one series header document by placing the raw bytes of each file, in list order, between
 * a fixed ISO-8859-1 XML declaration with an opening SERIESHEADER tag and the closing tag. The
 * array is sized from the summed file lengths, filled by one read per file, and decoded as
 * ISO-8859-1. Each read must return the whole file, or an IOException is thrown.
 */
package com.syrobex.lib.j2cprotocol;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XmlSeriesHeaderFileReader {

	private static final String SERIES_HEADER_PREFIX = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n" +
			"\n" +
			"<SERIESHEADER>\n" ;

	private static final String SERIES_HEADER_SUFFIX = "\n" +
			"</SERIESHEADER>\n";


	public static String readSeriesHeader(final ImmutableList fileList) throws IOException {
		// Both fixed strings are ASCII, so their byte lengths match their character counts.
		final byte[] seriesHeaderStart = SERIES_HEADER_PREFIX.getBytes();
		final byte[] seriesHeaderEnd = SERIES_HEADER_SUFFIX.getBytes();

		final int wholeHeaderSize = (int) sumFileLengths(fileList);
		// With files of 100 and 50 bytes, the array holds the prefix, 150 file bytes and then the
		// suffix. An empty list gives just the prefix followed by the suffix.
		final byte[] seriesHeaderBytes = new byte[seriesHeaderStart.length + seriesHeaderEnd.length + wholeHeaderSize];
		int offset = 0;
		System.arraycopy(seriesHeaderStart, 0, seriesHeaderBytes, offset, seriesHeaderStart.length);
		offset += seriesHeaderStart.length;

		for (final Object o : fileList) {
			// Every element must be a File, or the cast throws ClassCastException.
			final File file = (File) o;
			// The offset advances by the returned count, which checkBytesRead has already matched
			// to the file length.
			offset += readFileIntoBuffer(file, seriesHeaderBytes, offset);
		}

		System.arraycopy(seriesHeaderEnd, 0, seriesHeaderBytes, offset, seriesHeaderEnd.length);

		return new String(seriesHeaderBytes, Charsets.ISO_8859_1);
	}

	private static long sumFileLengths(final Iterable fileList) {
		int sizeSum = 0;
		for (final Object o : fileList) {
			sizeSum += ((File) o).length();
		}
		return sizeSum;
	}

	private static int readFileIntoBuffer(final File file, final byte[] buffer, final int offset) throws FileNotFoundException, IOException {
		final int fileSize = (int) file.length();
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			// A single read call has to deliver the whole file, and any shortfall is reported by
			// checkBytesRead.
			final int bytesRead = fileIn.read(buffer, offset, fileSize);
			checkBytesRead(fileSize, bytesRead);
			return bytesRead;
		}
		finally {
			// The stream is closed on both success and failure, including when the length check
			// throws.
			if (fileIn != null)
				fileIn.close();
		}
	}

	private static void checkBytesRead(final int expected, final int actual) throws IOException {
		if (actual != expected) {
			throw new IOException("Error reading series header: got " + actual + " bytes, expected " + expected);
		}
	}
}
