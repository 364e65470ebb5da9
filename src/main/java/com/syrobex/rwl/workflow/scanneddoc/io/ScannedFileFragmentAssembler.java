/*
 * Turns cached scanned-file items into files on disk, each paired with its MIME type. For each
 * item, reassembleAllFragments asks assembleFragments for a file. A lone fragment is handed back
 * as it is. Several fragments are concatenated, in list order, into a new temporary file in the
 * item's directory.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.workflow.scanneddoc.io.ScannedFileCacheItem.FragmentFile;
import com.syrobex.rwl.workflow.scanneddoc.util.MimeTypeFile;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Designed to be able to reassemble some {@link ScannedFileCacheItem} into
 * {@link MimeTypeFile} files on disk.
 *
 */
public class ScannedFileFragmentAssembler {

	/**
	 * Returns an immutable list with one entry per input item, in input order; an IOException on
	 * any item stops the loop and nothing is returned.
	 */
	public static List<MimeTypeFile> reassembleAllFragments(List<ScannedFileCacheItem> files) throws IOException {
		List<MimeTypeFile> assembledFiles = Lists.newArrayList();
		for (ScannedFileCacheItem fileItem: files) {
			File file = assembleFragments(fileItem.getFragmentFiles(), fileItem);
			DebugUtilities.printTrace("ScannedDoc: file successfully reassembled on disk " + file);
			assembledFiles.add(new MimeTypeFile(file, fileItem.getMimeType()));
		}
		return ImmutableList.copyOf(assembledFiles);
	}

	private static File assembleFragments(ImmutableList<FragmentFile> fragments, ScannedFileCacheItem fileItem) throws IOException {
		// An item with no fragments fails here with IllegalArgumentException.
		Preconditions.checkArgument(!fragments.isEmpty());

		if (fragments.size() == 1) {
			return fragments.get(0).getFragmentFile();
		}

		String extension = ScannedDocUtils.guessFileExtensionFromMimeType(fileItem.getMimeType());
		// The prefix starts with "Assembled_" and the suffix comes from the MIME type;
		// createTempFile makes a new, empty file, so opening it in append mode simply writes from
		// the start.
		File assembledFile = File.createTempFile("Assembled_" + fileItem.getOriginalFileName(), extension, fileItem.getDirectory());

		OutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(assembledFile, true));
			for (FragmentFile fragmentFile: fragments) {
				// Each fragment is read whole into memory before it is written, so peak memory
				// follows the largest fragment.
				byte[] fragment = Files.toByteArray(fragmentFile.getFragmentFile());
				output.write(fragment);
				output.flush();
			}
		} finally {
			// Closing in finally releases the file even when a read or write fails partway; the
			// partly written file is left on disk.
			if (output != null) {
				output.close();
			}
		}
		return assembledFile;
	}

}
