package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.core.Context;
import ch.qos.logback.core.spi.ContextAwareBase;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.stream.Stream;

/**
 * Helper class to delete all *.tmp files based on their lifespan and hours to keep it.
 *
 */
public class TmpFileDeleterRunnable extends ContextAwareBase implements Runnable {
	/**
	 * Fixed at construction; the age cutoff is measured from this instant, not from when the task
	 * runs.
	 */
	private final Instant mCurrentTime;
	private final File mFolder;
	private final int mHoursToKeepOldFiles;

	/**
	 * Public constructor to create the {@link Runnable} and set the required members.
	 *
	 * @param currentTime
	 *            the current time
	 * @param folder
	 *            folder that contains all the files
	 * @param hoursToKeepOldFiles
	 *            hours to keep old files in hours as integer and plus it's a positive number
	 * @param loggerContext
	 *            logger context
	 */
	public TmpFileDeleterRunnable(Instant currentTime, File folder, int hoursToKeepOldFiles, Context loggerContext) {
		mCurrentTime = currentTime;
		mFolder = folder;
		// Zero or a negative value is rejected here, before the task can run and delete anything.
		Preconditions.checkArgument(hoursToKeepOldFiles > 0, "Hours to keep old files should a positive value.");
		mHoursToKeepOldFiles = hoursToKeepOldFiles;
		setContext(loggerContext);
	}

	@Override
	public void run() {
		// Failures are reported through the logback context status rather than thrown, since the
		// task runs on an executor thread.
		Path baseFolder = FileSystems.getDefault().getPath(mFolder.getAbsolutePath());
		try {
			tryDeleteOldTmpFiles(baseFolder);
		} catch (IOException exception) {
			addError("Failed to go over the files in path:" + baseFolder, exception);
		}
	}

	private void tryDeleteOldTmpFiles(Path baseFolder) throws IOException {
		// The ** glob also crosses directory separators, so a full path ending in .tmp matches.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**.tmp");

		// Files.list is not recursive; only direct children of the folder are checked. The stream
		// is closed to release the directory handle.
		try (Stream<Path> stream = Files.list(baseFolder)) {
			stream.filter(filePath -> isTmpFile(filePath, matcher)).forEach(filePath -> tryDeleteIfOld(filePath));
		}
	}

	private boolean isTmpFile(Path file, PathMatcher matcher) {
		return Files.isRegularFile(file) && matcher.matches(file);
	}

	private void tryDeleteIfOld(Path candidateTmpFile) {
		try {
			FileTime lastModifiedTime = Files.getLastModifiedTime(candidateTmpFile);

			// Example: with a current time of 12:00 and 240 hours, the cutoff is 12:00 ten days
			// earlier; a file modified exactly at the cutoff is kept.
			Instant cutoffDate = mCurrentTime.minus(mHoursToKeepOldFiles, ChronoUnit.HOURS);
			if (lastModifiedTime.toInstant().isBefore(cutoffDate)) {
				addInfo("deleting file: " + candidateTmpFile.toString());
				Files.deleteIfExists(candidateTmpFile);
			}
		} catch (IOException exception) {
			// A failure on one file is logged and the remaining files are still processed.
			addError("Failed to process file path " + candidateTmpFile, exception);
		}
	}
}
