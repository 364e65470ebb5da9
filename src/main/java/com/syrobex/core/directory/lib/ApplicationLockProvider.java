package com.syrobex.core.directory.lib;

import com.google.inject.throwingproviders.CheckedProvider;

import java.nio.channels.FileLock;

/**
 * Provides a lock for the current application. The lock is provided as a file lock, which the
 * provider will hold throughout the application's life time, until the application exits properly.
 * 
 */
public interface ApplicationLockProvider extends CheckedProvider<FileLock> {

    /**
     * Lock files are named by application UUID plus this extension.
     */
    public static final String LOCK_FILE_EXTENSION = ".lock";

    /**
     * Attempts to acquire the lock for this application
     *
     * @return The lock
     * @throws ApplicationLockingException
     *             if failed to obtain the lock.
     */
    @Override
    public FileLock get() throws ApplicationLockingException;
}
