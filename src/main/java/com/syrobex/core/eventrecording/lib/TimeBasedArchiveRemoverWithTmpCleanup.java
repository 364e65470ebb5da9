package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.core.rolling.helper.FileNamePattern;
import ch.qos.logback.core.rolling.helper.RollingCalendar;
import ch.qos.logback.core.rolling.helper.TimeBasedArchiveRemover;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class inherits the behaviour of {@link TimeBasedArchiveRemover} and additionally removes all
 * redundant tmp files.
 *
 */
public class TimeBasedArchiveRemoverWithTmpCleanup extends TimeBasedArchiveRemover {

	/**
	 * Kept because the base class does not expose its pattern; the folder to scan is derived from
	 * it on each cleanup.
	 */
	private FileNamePattern mFileNamePattern;
	/**
	 * Null until the first cleanup, so the first call always schedules a tmp scan.
	 */
	private Date mLastRunTime = null;

	/**
	 * The constructor extracts the necessary fields from the base class and uses it when needed.
	 *
	 * @param fileNamePattern
	 *            file name naming pattern of the log files
	 * @param rc
	 *            rolling calendar
	 */
	public TimeBasedArchiveRemoverWithTmpCleanup(FileNamePattern fileNamePattern, RollingCalendar rc) {
		super(fileNamePattern, rc);
		mFileNamePattern = fileNamePattern;
	}

	/*
	 * This method partially overrides the base class method's implementation.
	 * {@inheritedDoc}
	 */
	@Override
	protected void cleanByPeriodOffset(Date now, int periodOffset) {
		super.cleanByPeriodOffset(now, periodOffset);

		// The base class may call this several times with the same time; the tmp scan runs once
		// per distinct time value.
		if (now.equals(mLastRunTime)) {
			return;
		}

		mLastRunTime = now;

		// Only the parent folder of the pattern is used; a pattern with no directory part yields
		// null and skips the scan.
		File filenamePattern = new File(mFileNamePattern.getPattern());
		File parentFolder = filenamePattern.getParentFile();

		if (parentFolder != null && parentFolder.exists() && parentFolder.isDirectory()) {
			/*
			 * The 'mFileNamePattern' is the directory + file name. The directory name though change in the case
			 * there is a roll over of files. That's why we need to get the directory name from that field and not
			 * from the 'parent' class.
			 *
			 * #ie-NoSonarWithReason: The executor is a one time usage, so no need to use the singleton pattern.
			 */
			ExecutorService executor = Executors.newScheduledThreadPool(1); // NOSONAR
			// 240 hours, so tmp files older than ten days before the given time are removed. The
			// scan runs on its own thread and does not block the logging call.
			executor.execute(new TmpFileDeleterRunnable(now.toInstant(), parentFolder, 240, getContext()));
			// Shutdown lets the queued task finish and then releases the thread, so each executor
			// serves one task.
			executor.shutdown();
		}
	}
}
