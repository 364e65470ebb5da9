/*
 * Takes an exclusive, non-blocking OS file lock on "<application UUID>.lock" in the configured
 * lock folder. If a second process tries to lock the same file, it fails. get builds the runtime
 * state, checks its UUID, opens the file for append and tries the lock. It then overwrites the
 * file with the runtime state as properties and registers a shutdown hook that releases the lock,
 * closes the channel and deletes the file. If another process holds the lock, the file's contents
 * are read back to report that holder's PID in the exception.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.emptyToNull;

import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasShutdownHook;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.common.utilities.lib.ThisApplicationName;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseRuntimeState;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.prometheus.client.Gauge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.UUID;

class ApplicationLockProviderImpl implements ApplicationLockProvider {

    /**
     * Registered once in the default Prometheus registry when the class loads; it is set only
     * after a successful lock has been written to the file.
     */
    private static final Gauge APPLICATION_LOCK_TIME = Gauge.build().name("ims_atlas_app_lock_epoch_sec")
            .help("the epoch in seconds that the application lock was successfully acquired").register();
    /**
     * Used only for the comment header of the lock file, rendered in the system default time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS ZZZ")
            .withZone(ZoneId.systemDefault());

    private final UUID mApplicationId;
    private final Provider<BaseRuntimeState.Builder> mRuntimeStateProvider;
    private final EventRecorder mEventRecorder;
    private final String mApplicationName;
    private final AtlasShutdownHookHelper mShutdownHelper;
    private final File mLockFile;
    private final Protobufs mProtobufs;
    private final Clock mClock;

    /**
     * Holds the acquired lock until the shutdown helper runs it; it is the only place in this file
     * where the lock is released or the file deleted.
     */
    private static final class ApplicationLockShutdownHook implements AtlasShutdownHook {
        private final String mThreadName;
        private final UUID mApplicationId;
        private final EventRecorder mEventRecorder;
        private final String mApplicationName;
        private final FileLock mFileLock;
        private final File mLockFile;

        private ApplicationLockShutdownHook(final String threadName, final UUID applicationId,
                final EventRecorder eventRecorder, final String applicationName, final FileLock fileLock,
                final File lockFile) {

            // An empty thread name is turned into null and so rejected.
            mThreadName = checkNotNull(emptyToNull(threadName));
            mApplicationId = checkNotNull(applicationId);
            mEventRecorder = checkNotNull(eventRecorder);
            mApplicationName = checkNotNull(applicationName);
            mFileLock = checkNotNull(fileLock);
            mLockFile = checkNotNull(lockFile);
        }

        @Override
        public void execute() {
            unlockApplication();
        }

        @Override
        public String getThreadName() {
            return mThreadName;
        }

        private void unlockApplication() {
            checkNotNull(mFileLock, "The application lock was never acquired");
            // A second run throws IllegalStateException instead of releasing twice.
            checkState(mFileLock.isValid(), "The application lock has already been released");

            try {
                mFileLock.release();
            } catch (IOException e) {
                mEventRecorder.warn("5f44b262-f96e-4410-92e2-fc53b2082411", e,
                    "Failed to release lock for application '{1}'-'{2}'",
                    mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
                    mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mApplicationId));
                // If the release fails, the finally block still closes the channel, but the file
                // is left in place and no success event is recorded.
                return;
            } finally {
                try {
                    // This channel belongs to the stream opened in openFileStream, which get
                    // leaves open so that the lock stays held.
                    mFileLock.channel().close();
                } catch (IOException e) {
                    // failure to close the channel is ignored
                }
            }
            mEventRecorder.warn("8922a7b4-416d-49e1-93ad-1e62d95dac07", "Released lock for application '{1}'-'{2}'",
                mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
                mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mApplicationId));
            // The file is deleted only after a successful release; a failed delete surfaces as
            // IllegalStateException from the hook.
            checkState(mLockFile.delete(), "Failed to clean up the lock file");
        }
    }

    @Inject
    ApplicationLockProviderImpl(@ThisApplication final UUID applicationId, @ThisApplicationName final String appName,
            @ThisApplication final Provider<BaseRuntimeState.Builder> runtimeStateProvider,
            @ResourceBundleBuilder.CommonResources final ResourceBundle resourceBundle,
            final SystemPropertiesHelper propertiesHelper,
            final AtlasShutdownHookHelper shutdownHelper, final Protobufs protobufs, final Clock timeSource,
            final EventRecorderFactory eventRecorderFactory) {
        mApplicationId = checkNotNull(applicationId);
        mRuntimeStateProvider = checkNotNull(runtimeStateProvider);
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mShutdownHelper = checkNotNull(shutdownHelper);
        mProtobufs = checkNotNull(protobufs);
        mClock = checkNotNull(timeSource);
        mApplicationName = checkNotNull(emptyToNull(appName));
        // For example, an application UUID u gives "<lock folder>/u.lock".
        mLockFile = new File(resourceBundle.getFolder(propertiesHelper.getApplicationLockFolder()).getAbsolutePath(),
                applicationId + LOCK_FILE_EXTENSION);
    }

    @Override
    public FileLock get() throws ApplicationLockingException {
        // The builder provider is unscoped, so each call builds a fresh state stamped with the
        // current clock.
        final CoreConfigurationStructures.BaseRuntimeState runtimeState = mRuntimeStateProvider.get().build();
        // A mismatch throws IllegalStateException rather than ApplicationLockingException.
        checkState(runtimeState.getApplicationUuid().equals(mApplicationId),
            "Application ID '%s' does not match runtime state %s", mApplicationId, runtimeState);

        // Append mode keeps the current contents, which may belong to a process that holds the
        // lock; the file is truncated only after this process owns the lock.
        final FileOutputStream lockFileOutputStream = openFileStream(runtimeState, mLockFile);
        final FileLock fileLock;
        try {
            // tryLock does not block. It returns null when another process holds the lock and
            // throws OverlappingFileLockException when this JVM already holds it.
            fileLock = lockFileOutputStream.getChannel().tryLock();
        } catch (final OverlappingFileLockException e) {
            mEventRecorder.warn("3432560a-584b-4056-a626-2f13ca7449b2", e,
                "Application '{1}'-'{2}' tried to acquire a lock on file '{3}' again, but already owns the lock",
                mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
                mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mApplicationId),
                mEventRecorder.newArgument(InfrastructureDomain.file, mLockFile.getAbsolutePath()));
            // In the already-owned case the caller receives null instead of an exception, and
            // nothing is written or registered.
            return null;
        } catch (final IOException e) {
            throw new ApplicationLockingException(
                    "Failed to obtain lock for application with ID '" + runtimeState.getApplicationUuid() + "'", e);
        }
        // Here null means another process holds the lock, and that process's state is read from
        // the file to name its PID.
        if (fileLock == null) {
            final BaseRuntimeState existingLock = reportExistingLock();
            throw new ApplicationLockingException(
                    "Failed to obtain application lock for application with PID '" + runtimeState.getPid()
                            + "', possibly because of a duplicate instance of application with ID '"
                            + runtimeState.getApplicationUuid() + "'. " + (existingLock == null
                                    ? "Unable to determine the PID of the application holding the lock"
                                    : "The application holding the lock had PID '" + existingLock.getPid() + "'"));
        }
        // The state is written only after the lock is held, so a losing instance never overwrites
        // the holder's file.
        writeRuntimeState(runtimeState, lockFileOutputStream);
        // The hook is registered last, only on full success.
        registerReleaseHook(runtimeState, mLockFile, fileLock);
        return fileLock;
    }

    private void registerReleaseHook(final BaseRuntimeState runtimeState, final File lockFile, final FileLock fileLock) {
        // The thread name takes the form "<uuid>-LockRelease".
        final String threadName = mApplicationId + "-LockRelease";
        final AtlasShutdownHook hook = new ApplicationLockShutdownHook(threadName, mApplicationId, mEventRecorder,
                mApplicationName, fileLock, mLockFile);
        mShutdownHelper.register(hook);

        mEventRecorder.info("fbc0f88d-75f3-414d-8571-5a9f89ca5b4c",
            "Acquired lock for application '{1}'-'{2}' via file '{3}'",
            mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
            mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, runtimeState.getApplicationUuid()),
            mEventRecorder.newArgument(InfrastructureDomain.file, lockFile.getAbsolutePath()));
    }

    private void writeRuntimeState(final BaseRuntimeState runtimeState,
            final FileOutputStream lockFileOutputStream)
            throws ApplicationLockingException {

        try {
            writeButDontClose(lockFileOutputStream, runtimeState);
        } catch (final IOException e) {
            throw new ApplicationLockingException("Failed to write runtime state to file", e);
        }
    }

    private FileOutputStream openFileStream(final BaseRuntimeState runtimeState, final File lockFile)
            throws ApplicationLockingException {
        final FileOutputStream lockFileOutputStream;
        try {
            lockFileOutputStream = new FileOutputStream(lockFile, true);
        } catch (final FileNotFoundException e) {
            throw new ApplicationLockingException(
                    "Failed to obtain application lock, because the lock file could not be created for application with runtime state: '"
                            + runtimeState + "'",
                    e);
        }
        return lockFileOutputStream;
    }

    private void writeButDontClose(final FileOutputStream outputStream,
            final BaseRuntimeState runtimeState) throws IOException {

        final Instant now = mClock.instant();
        final String comments = "Lock file was generated on '" + DATE_FORMAT.format(now) + "'";
        // Truncation is needed because the stream is in append mode; without it the new properties
        // would follow the old ones.
        outputStream.getChannel().truncate(0); // clear existing lock file contents
        // An empty key prefix is used, which must match the prefix used when reading back in
        // reportExistingLock.
        mProtobufs.toProperties("", runtimeState).store(outputStream, comments);
        // The flush makes the state visible on disk to another process reading this file while the
        // lock is held.
        outputStream.flush();
        APPLICATION_LOCK_TIME.set(now.getEpochSecond());
    }

    private BaseRuntimeState reportExistingLock() {
        final Properties lock = new Properties();
        final ByteSource inputSupplier = Files.asByteSource(mLockFile);
        try {
            // Reading works even though the holder has the file locked; a read failure only loses
            // the holder's PID.
            lock.load(inputSupplier.openStream());
        } catch (final IOException e) {
            mEventRecorder.error("d2dd0f73-9176-4d4b-bdce-4dfc2dfa736a", e,
                "Failed to lock application '{1}'-'{2}' via file '{3}', but could not determine who owns the lock",
                mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
                mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mApplicationId),
                mEventRecorder.newArgument(InfrastructureDomain.file, mLockFile.getAbsolutePath()));
            // A null result makes get say that the holder's PID could not be determined.
            return null;
        }
        final BaseRuntimeState existingRs = mProtobufs.fromProperties(lock, "",
            BaseRuntimeState.getDefaultInstance());

        mEventRecorder.error("64af40d8-ebfa-45f5-afaa-6f78d7539dbf",
            "Failed to lock application '{1}'-'{2}' via file '{3}', another instance is running: {4}",
            mEventRecorder.newArgument(InfrastructureDomain.applicationName, mApplicationName),
            mEventRecorder.newArgument(InfrastructureDomain.applicationUuid, mApplicationId),
            mEventRecorder.newArgument(InfrastructureDomain.file, mLockFile.getAbsolutePath()),
            mEventRecorder.newArgument(InfrastructureDomain.runtimeState, existingRs));

        return existingRs;
    }
}
