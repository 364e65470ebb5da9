package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.core.rolling.helper.FileNamePattern;
import ch.qos.logback.core.rolling.helper.RollingCalendar;
import ch.qos.logback.core.rolling.helper.TimeBasedArchiveRemover;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  {@link TimeBasedArchiveRemover} handling Logback rolling and cleanup of
 *  old log files. Additionally, it runs the {@link LogFileCleanerRunnable}
 *  to clean old log files stored but excluded from Logback rolling.
 *
 */
public class TimeBasedArchiveRemoverWithLogCleanup extends TimeBasedArchiveRemover {

    /**
     * Retention for files the cleaner removes, in hours: 240 hours is ten days.
     */
    private final static int LOG_FILE_RETENTION_HOURS = 240;

    // Kept locally to locate the archive directory.
    private FileNamePattern mFileNamePattern;

    private Date mLastRunTime = null;

    public TimeBasedArchiveRemoverWithLogCleanup(FileNamePattern pattern, RollingCalendar rc) {
        super(pattern, rc);
        mFileNamePattern = pattern;
    }

    /**
     * Clean up impacted filesystem and then call the log file cleaner to remove old
     * files that are stored but of a different suffix that won't be removed by the
     * inherited method.
     *
     * @param now The date on which the cleanup is to be performed.
     * @param periodOffset The offset from now (in number of periods).
     */
    @Override
    protected void cleanByPeriodOffset(Date now, int periodOffset) {
        // The inherited Logback cleanup always runs first; the extra cleaner only follows, so
        // Logback rolling keeps working even if the extra cleanup is skipped.
        super.cleanByPeriodOffset(now, periodOffset);

        // Run the log file cleaner only once per date.
        if (now.equals(mLastRunTime)) {
            return;
        }
        // Recorded before the directory check, so a missing directory is not checked again for the
        // same date.
        mLastRunTime = now;

        File archiveFile = new File(mFileNamePattern.getPattern());
        // A pattern with no directory part gives null here, and the cleaner is then skipped.
        File archiveDir = archiveFile.getParentFile();
        if (archiveDir == null || !archiveDir.exists() || !archiveDir.isDirectory()) {
            return;
        }

        // run log cleaner thread
        ExecutorService executor = Executors.newScheduledThreadPool(1);
        // The cleaner gets the same instant Logback cleaned against, so both age files from one
        // reference time.
        Runnable runnable = new LogFileCleanerRunnable(Instant.ofEpochMilli(now.getTime()), archiveDir, LOG_FILE_RETENTION_HOURS, getContext());
        executor.execute(runnable);
        // Shutdown still lets the submitted task finish and releases the pool thread afterwards,
        // so each run leaves no idle thread behind.
        executor.shutdown();
    }
}
