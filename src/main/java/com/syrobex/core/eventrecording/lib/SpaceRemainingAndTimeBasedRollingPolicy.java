package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.TimeBasedFileNamingAndTriggeringPolicyBase;
import ch.qos.logback.core.rolling.helper.Compressor;
import ch.qos.logback.core.rolling.helper.FileNamePattern;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.MountedDevice;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * A TriggeringPolicy that behaves as any generic time based triggering policy that alters it archive removal
 * behavior depending on disk space remaining on the logging device. When it finds it is running low on disk space
 * it will transfer half of the time cleanup task to a cleanup within the logging appender to reduce disk usage.
 *
 */
class SpaceRemainingAndTimeBasedRollingPolicy extends TimeBasedFileNamingAndTriggeringPolicyBase<ILoggingEvent> {

    /**
     * Disk usage is checked every four hours in addition to the daily rotation.
     */
    private static final int TRIGGER_INTERVAL_FULL_PARTITION_HOURS = 4;
    private static final int MAXIMUM_USED_PERCENTAGE = 80;
    private final CommonScriptUtilities mScriptUtil;
    private FileNamePattern mFileNamePatternWcs;
    private long mNextLowSpaceCheck;

    @Inject
    SpaceRemainingAndTimeBasedRollingPolicy(final CommonScriptUtilities scriptUtil) {
        mScriptUtil = Preconditions.checkNotNull(scriptUtil);
        mFileNamePatternWcs = null;
        mNextLowSpaceCheck = 0;
    }

    @Override
    public void start() {
        if (!isStarted()) {
            super.start();
            computeNextCheck();
            computeNextLowSpaceCheck();
            // Name pattern without the compression suffix, used to name the file that is about to
            // be archived.
            mFileNamePatternWcs = new FileNamePattern(Compressor.computeFileNameStr_WCS(tbrp.getFileNamePattern(),
                    tbrp.getCompressionMode()), context);
            archiveRemover = new TimeBasedArchiveRemoverWithTmpCleanup(
                    new FileNamePattern(tbrp.getFileNamePattern(), context), rc);
            archiveRemover.setContext(getContext());
            started = true;

            Preconditions.checkState(tbrp.getMaxHistory() > 1, "Logging Max File History must be greater than 1. It is %s",
                    tbrp.getMaxHistory());
            // Relies on computeNextLowSpaceCheck() having just set a positive time.
            Preconditions.checkState(mNextLowSpaceCheck > 0, "mNextLowSpaceCheck was not set in super.start()");
        }
    }

    private Date getDateAtMidnightOfNextDay(final Date currentDate) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    private boolean isLocalTriggeringEvent(final long nextCheckTime) {
        final long time = getCurrentTime();
        if (time >= nextCheckTime) {
            // The name comes from the period that is ending, so it must be computed before the
            // period date moves forward.
            elapsedPeriodsFileName = mFileNamePatternWcs.convert(dateInCurrentPeriod);
            setDateInCurrentPeriod(time);
            // Each time we have to rotate the log files anyways, look at how the disk used for logging is doing
            computeNextLowSpaceCheck();

            return true;
        }
        return false;
    }

    protected void computeNextCheck() {
        // Rotation happens daily at local midnight; for example any time on day D gives 00:00 of
        // D+1.
        nextCheck = getDateAtMidnightOfNextDay(dateInCurrentPeriod).getTime();
    }

    private void computeNextLowSpaceCheck() {
        mNextLowSpaceCheck = dateInCurrentPeriod.getTime() + TRIGGER_INTERVAL_FULL_PARTITION_HOURS * 60L * 60L * 1000L;
    }

    @Override
    public boolean isTriggeringEvent(final File activeFile, final ILoggingEvent event) {
        if (isLocalTriggeringEvent(getNextCheck())) {
            computeNextCheck();
            return true;
        } else if (isLocalTriggeringEvent(mNextLowSpaceCheck)) {
            if (isLowDiskSpace(activeFile)) { // Run a low-space log clean up
                // Keep only half of the usual history while disk space is low
                archiveRemover.setMaxHistory(tbrp.getMaxHistory() / 2);
                return true;
            }
            // Restores the full history once space is sufficient again.
            archiveRemover.setMaxHistory(tbrp.getMaxHistory());

        }
        return false;
    }

    /**
     * Returns true if the disk utilization of the underlying device in which the active file is stored is above some
     * threshold.
     */
    private boolean isLowDiskSpace(final File activeFile) {
        final MountedDevice mountedDeviceReport;
        try {
            mountedDeviceReport = mScriptUtil.getMountedDeviceReport(activeFile.getAbsolutePath());
        } catch (IOException e) {
            // When the device cannot be checked, space counts as not low, so no extra cleanup
            // happens.
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }

        return mountedDeviceReport.getCapacityPercentage() > MAXIMUM_USED_PERCENTAGE;
    }

    long getNextCheck() {
        return nextCheck;
    }
}
