/*
 * Parses and writes an upgrade manifest, a text format of "KEY: value" lines. A header (manifest
 * version, component, component version) comes first, followed by one block per file entry. read
 * turns the stream into a flat list of pairs and walks it with one shared ListIterator. readHeader
 * consumes pairs until the header is complete, then readFiles continues from there and hands each
 * OUTPUT_PATH to readFile, which collects that entry's fields up to the next OUTPUT_PATH. write
 * emits the same keys in the layout read expects. The entry list is held by reference and changed
 * in place by removeEntries.
 */
package com.syrobex.upgrader.client.manifest;

import DataStructures.CollectionUtilities;

import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry.UpgraderManifestEntryType;
import com.syrobex.upgrader.client.manifest.exception.ManifestParsingException;
import com.syrobex.upgrader.lib.UpgraderComponentVersion;
import com.syrobex.upgrader.lib.exception.UpgraderComponentVersionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UpgraderManifest {

	public static final String PACKAGE_EXTENSION = ".zip";
	
	/**
	 * Only the first colon on a line splits key from value, so values may contain further colons.
	 */
	private static final String SEPARATOR = ":";
	private static final String MANIFEST_VERSION = "MANIFEST_VERSION";
	private static final String COMPONENT = "COMPONENT";
	private static final String COMPONENT_VERSION = "COMPONENT_VERSION";

	private static final String OUTPUT_PATH = "OUTPUT_PATH";
	private static final String HASH = "HASH";
	private static final String TYPE = "TYPE";
	private static final String SIZE = "SIZE";
	private static final String SIZE_ON_DISK = "SIZE_ON_DISK";

	private final UpgraderManifestHeader mHeader;
	/**
	 * Raw list of UpgraderManifestEntry objects. The constructor keeps the caller's list itself,
	 * so removeEntries also changes the list the caller passed in.
	 */
	private final List mEntries;

	public UpgraderManifest(final UpgraderManifestHeader header, final List entries) {
		mHeader = header;
		mEntries = entries;
	}

	/**
	 * The stream is closed in every case, also when parsing fails. A manifest with no complete
	 * header, or with an entry missing a field, ends in ManifestParsingException.
	 */
	public static UpgraderManifest read(final InputStream stream) throws ManifestParsingException, IOException {
		try {
			final List allPairs = readAllPairs(stream);
			final ListIterator pairsIterator = allPairs.listIterator();

			// The order of the following two method calls is important.
			// Both share the same iterator: process the file header first
			// and then process the remaining file entries.
			final UpgraderManifestHeader header = readHeader(pairsIterator);
			final List files = readFiles(pairsIterator);

			return new UpgraderManifest(header, files);
		} finally {
			stream.close();
		}
	}

	public void write(final OutputStream stream) throws IOException {
		// Closing this writer in the finally block flushes the buffered text and also closes the
		// given stream; without the close, buffered lines could be lost.
		final Writer writer = new BufferedWriter(new OutputStreamWriter(stream));
		
		try {
			writeParam(MANIFEST_VERSION, mHeader.getManifestVersion(), writer);
			writeParam(COMPONENT, mHeader.getComponent(), writer);
			writeParam(COMPONENT_VERSION, mHeader.getComponentVersion().getVersionString(), writer);

			// Blank lines separate the header from the entries and each entry from the next. read
			// skips blank lines, so they only aid reading by eye.
			writer.write("\n");

			for (UpgraderManifestEntry entry : (List<UpgraderManifestEntry>) mEntries) {
				writeParam(OUTPUT_PATH, entry.getOutputPath(), writer);
				writeParam(HASH, entry.getHash(), writer);
				writeParam(TYPE, entry.getType().toString(), writer);
				writeParam(SIZE, entry.getSize().toString(), writer);
				writeParam(SIZE_ON_DISK, entry.getSizeOnDisk().toString(), writer);

				writer.write("\n");
			}
		} finally {
			writer.close();
		}
	}

	public UpgraderManifestHeader getHeader() {
		return mHeader;
	}

	public List getEntries() {
		return CollectionUtilities.finalList(mEntries);
	}

	/**
	 * Matching uses UpgraderManifestEntry.equals, which ignores size on disk, so an entry that
	 * differs only there is still removed.
	 */
	public void removeEntries(final List fileEntries) {
		mEntries.removeAll(fileEntries);
	}

	@Override
	public String toString() {
		return mHeader + " - " + mEntries;
	}

	/**
	 * Collects pairs until the reader is exhausted. Lines without a usable key are dropped on the
	 * way, so the list holds only parsed pairs.
	 */
	private static List readAllPairs(final InputStream stream) throws IOException {
		final List pairs = new ArrayList();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		UpgraderManifestPair nextPair = null;
		while ((nextPair = readPair(reader)) != null) {
			pairs.add(nextPair);
		}

		return pairs;
	}

	/**
	 * Returns the next line with a colon after at least one character; for example "HASH: ab:cd"
	 * gives key HASH and value ab:cd. Lines with no colon, or starting with one, are skipped, and
	 * null means end of input.
	 */
	private static final UpgraderManifestPair readPair(final BufferedReader reader) throws IOException {
		UpgraderManifestPair pair = null;

		String nextLine = null;
		while ((nextLine = getNextLine(reader)) != null) {
			final int separatorIndex = nextLine.indexOf(SEPARATOR);
			if (separatorIndex <= 0) {
				continue;
			}

			pair = new UpgraderManifestPair(
					nextLine.substring(0, separatorIndex).trim(),
					nextLine.substring(separatorIndex + 1).trim());
			break;
		}

		return pair;
	}

	/**
	 * Skips empty and whitespace-only lines and returns the next line untrimmed, or null when the
	 * reader runs out.
	 */
	private static final String getNextLine(final BufferedReader reader) throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() != 0) {
				break;
			}
		}

		return line;
	}

	/**
	 * Consumes pairs only until all three header values are set, which leaves the iterator on the
	 * next pair for readFiles. Unknown keys are ignored and a repeated key overwrites the earlier
	 * value. Meeting OUTPUT_PATH first, or running out of pairs, throws.
	 */
	private static UpgraderManifestHeader readHeader(final ListIterator iterator) throws ManifestParsingException {
		String manifestVersion = null;
		String component = null;
		UpgraderComponentVersion version = null;

		while (iterator.hasNext()) {
			final UpgraderManifestPair pair = (UpgraderManifestPair) iterator.next();

			if (pair.getKey().equals(MANIFEST_VERSION)) {
				manifestVersion = pair.getValue();
			} else if (pair.getKey().equals(COMPONENT)) {
				component = pair.getValue();
			} else if (pair.getKey().equals(COMPONENT_VERSION)) {
				version = parseVersion(pair);
			} else if (pair.getKey().equals(OUTPUT_PATH)) {
				throw new ManifestParsingException("Could not reader Manifest file header and got a file.");
			}

			// Checked after every pair so the method returns as soon as the header is complete,
			// not at the end of the input.
			if (manifestVersion != null && component != null && version != null) {
				return new UpgraderManifestHeader(manifestVersion, component, version);
			}
		}

		throw new ManifestParsingException("Could not get full header.");
	}

	private static UpgraderComponentVersion parseVersion(final UpgraderManifestPair pair) throws ManifestParsingException {
		try {
			return UpgraderComponentVersion.parseVersion(pair.getValue());
		} catch (UpgraderComponentVersionException e) {
			throw new ManifestParsingException("Failed to parse component version", e);
		}
	}
	
	/**
	 * Pairs before the first OUTPUT_PATH, such as extra header keys, are skipped. Each OUTPUT_PATH
	 * starts a new entry whose other pairs readFile consumes.
	 */
	private static List readFiles(final ListIterator iterator) throws ManifestParsingException {
		final List files = new ArrayList();
		while (iterator.hasNext()) {
			final UpgraderManifestPair pair = (UpgraderManifestPair) iterator.next();
			if (pair.getKey().equals(OUTPUT_PATH)) {
				files.add(readFile(pair.getValue(), iterator));
			}
		}
		return files;
	}

	/**
	 * Reads fields until the next OUTPUT_PATH or the end of input. Later duplicates overwrite
	 * earlier ones and unknown keys are ignored.
	 */
	private static UpgraderManifestEntry readFile(final String outputPath, final ListIterator iterator)
	throws ManifestParsingException {
		String hash = null;
		UpgraderManifestEntryType type = null;
		Long size = null;
		Long sizeOnDisk = null;

		while (iterator.hasNext()) {
			final UpgraderManifestPair pair = (UpgraderManifestPair) iterator.next();

			if (pair.getKey().equals(OUTPUT_PATH)) {
				// Steps back so the OUTPUT_PATH just read stays available for readFiles to start
				// the next entry; without it, that entry would be lost.
				iterator.previous();
				break;
			} else if (pair.getKey().equals(HASH)) {
				hash = pair.getValue();
			} else if (pair.getKey().equals(TYPE)) {
				type = getEntryTypeFromPair(pair);
			} else if (pair.getKey().equals(SIZE)) {
				// A non-numeric value throws NumberFormatException here, which is not turned into
				// ManifestParsingException.
				size = new Long(pair.getValue());
			} else if (pair.getKey().equals(SIZE_ON_DISK)) {
				sizeOnDisk = new Long(pair.getValue());
			}
		}

		if (hash == null || type == null || size == null || sizeOnDisk == null) {
			throwInvalidFile(outputPath, hash, type, size, sizeOnDisk);
		}

		return new UpgraderManifestEntry(outputPath, hash, type, size, sizeOnDisk);
	}

	/**
	 * Matches the value case-insensitively against the enum names, so "package" gives PACKAGE. Any
	 * other text maps to UNKNOWN instead of failing.
	 */
	private static UpgraderManifestEntryType getEntryTypeFromPair(final UpgraderManifestPair pair) {
		UpgraderManifestEntryType type;
		try {
			type = UpgraderManifestEntryType.valueOf(pair.getValue().toUpperCase());
		} catch (IllegalArgumentException e) {
			type = UpgraderManifestEntryType.UNKNOWN;
		}
		return type;
	}

	/**
	 * Writes one "NAME: value" line; read trims the space after the colon again.
	 */
	private static final void writeParam(final String paramName, final String value, final Writer writer) throws IOException {
		writer.write(paramName);
		writer.write(": ");
		writer.write(value);
		writer.write("\n");
	}

	/**
	 * Names every missing field; for example, missing hash and size gives "Missing: [hash] [size]
	 * ". The method always throws.
	 */
	private static void throwInvalidFile(final String outputPath, final String hash, final UpgraderManifestEntryType type,
										 final Long size, final Long sizeOnDisk) throws ManifestParsingException {
		String msg = "";
		if (hash == null) {
			msg += "[hash] ";
		}
		if (type == null) {
			msg += "[type] ";
		}
		if (size == null) {
			msg += "[size] ";
		}
		if (sizeOnDisk == null) {
			msg += "[sizeOnDisk] ";
		}
		throw new ManifestParsingException(outputPath + " definition is incomplete. Missing: " + msg);
	}

}
