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

public class LogFileCleanerRunnable extends ContextAwareBase implements Runnable {
    private final Instant mCurrentTime;
    private final File mFolder;
    private final int mHoursToKeepOldFiles;

    /**
     * Constructor that initializes the folder to scan and the age above which to delete the content of the folder.
     * @param currentTime The current time to be used as reference when determining file age.
     * @param folder A non-null folder to scan.
     * @param hoursToKeepOldFiles Number of hours to keep. Longer than this value will be deleted.
     * @param context A context to report to the error log if necessary.
     */
    public LogFileCleanerRunnable(Instant currentTime, File folder, int hoursToKeepOldFiles, Context context) {
        mCurrentTime = currentTime;
        mFolder = folder;
        // Zero or negative hours would put the cutoff at or after the current time and delete
        // every matching file.
        Preconditions.checkArgument(hoursToKeepOldFiles > 0, "Hours to keep old files should a positive value.");
        mHoursToKeepOldFiles = hoursToKeepOldFiles;
        setContext(context);
    }

    @Override
    public void run() {
        // Any IOException from listing the folder, such as a missing folder, is reported to the
        // context and not thrown.
        Path baseFolder = FileSystems.getDefault().getPath(mFolder.getAbsolutePath());
        try {
            tryDeleteOldFiles(baseFolder);
        } catch (IOException exception) {
            addError("Failed to go over the files in path:" + baseFolder, exception);
        }
    }

    private void tryDeleteOldFiles(Path baseFolder) throws IOException {
        // Only regular files ending in .tmp or .log.gz are candidates, and Files.list does not
        // descend into subfolders.
        PathMatcher tempFileMatcher = FileSystems.getDefault().getPathMatcher("glob:**.tmp");
        PathMatcher logFileMatcher = FileSystems.getDefault().getPathMatcher("glob:**.log.gz");
        try (Stream<Path> stream = Files.list(baseFolder)) {
            stream.filter(filePath -> isMatchingFile(filePath, tempFileMatcher, logFileMatcher))
                    .forEach(filePath -> tryDeleteIfOld(filePath));
        }

    }

    private boolean isMatchingFile(Path file, PathMatcher tempFileMatcher, PathMatcher logFileMatcher) {
        return Files.isRegularFile(file) && (tempFileMatcher.matches(file) || logFileMatcher.matches(file));
    }

    private void tryDeleteIfOld(Path candidateFile) {
        try {
            FileTime lastModifiedTime = Files.getLastModifiedTime(candidateFile);
            // The cutoff is fixed from the time given to the constructor, not the clock. For
            // example, at 12:00 with 48 hours, files last modified before 12:00 two days earlier
            // are deleted.
            Instant cutoffDate = mCurrentTime.minus(mHoursToKeepOldFiles, ChronoUnit.HOURS);
            if (lastModifiedTime.toInstant().isBefore(cutoffDate)) {
                addInfo("deleting file: " + candidateFile.toString());
                // deleteIfExists tolerates a file removed between listing and deletion. A failure
                // on one file is logged and the remaining files are still processed.
                Files.deleteIfExists(candidateFile);
            }
        } catch (IOException exception) {
            addError("Failed to process file path " + candidateFile, exception);
        }
    }

}
