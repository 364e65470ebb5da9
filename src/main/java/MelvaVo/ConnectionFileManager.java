/*
 * Coordinates viewer instances through a small connection file in java.io.tmpdir that holds a
 * 12-byte record of three big-endian ints: magic number, port and authentication token. A holder
 * can keep a shared lock over those bytes. readConnectionInfo reads the record only when a
 * zero-wait exclusive lock attempt on the same bytes fails. All locking goes through lockUpTo,
 * which retries tryLock about every millisecond until a timeout. A separate access.lock file gives
 * an exclusive, timed lock in multi-user mode, handed out as a LockHandle.
 */
package MelvaVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Reads and writes the connection file kept in the temporary directory, and manages the file locks on it and on the
 * access lock file.
 */
public class ConnectionFileManager {

    /**
     * Written first in every record; isValidConnection compares against it to tell a real record
     * from other file contents.
     */
    private static final int CONNECTION_MAGIC_NUMBER = 330249148;
    private static final int INT_SIZE_BYTES = 4;
    private static final int CONNECTION_FIELD_COUNT = 3;
    private static final int HEADER_OFFSET = 0;

    // The length covers the three int fields of the connection info.
    private static final int LOCK_REGION_LENGTH = INT_SIZE_BYTES * CONNECTION_FIELD_COUNT;
    private static final int LOCK_REGION_START = HEADER_OFFSET;
    /**
     * Used as a lock length, not an end offset, so the access lock covers bytes 0 through
     * Integer.MAX_VALUE. FileChannel allows a locked region to extend past the end of the file.
     */
    private static final int LOCK_REGION_END = Integer.MAX_VALUE;

    /**
     * What the connection file holds: the port and authentication token of the viewer already
     * running, behind the magic number.
     */
    public interface ConnectionInfo {
        int getMagicNumber();

        int getPort();

        int getAuthToken();
    }

    public static final String CONNECTION_FILE_NAME = "connection";
    private static final String ACCESS_LOCK_FILE_NAME = "access.lock";

    /**
     * A timeout that is used when trying to acquire the access lock.
     */
    public static final long LOCK_TIMEOUT_MILLIS = 3000;

    /**
     * The shared lock taken by acquireSharedConnectionLock; each call replaces it, so only the
     * latest holder can be released through releaseSharedConnectionLock.
     */
    private static SharedConnectionLock connectionLock;

    /**
     * Only resolves the path; opening it later in "rw" mode creates the file if it is absent.
     */
    private static File getLockFile(String filename) {
        File out = new File(System.getProperty("java.io.tmpdir"), filename);
        return out;
    }

    /**
     * Returns null when nothing holds the header bytes; otherwise it opens the file and reads the
     * record. Close failures are ignored, and a file shorter than 12 bytes makes readInt throw
     * EOFException.
     */
    public static ConnectionInfo readConnectionInfo() throws IOException {
        if (!isConnectionFileLocked()) {
            return null;
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(getLockFile(CONNECTION_FILE_NAME), "rw");
            return readConnectionInfoFrom(raf);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    // Don't care exception.
                }
            }
        }
    }

    /**
     * Overwrites the first 12 bytes and creates the file if needed; any content beyond those bytes
     * is left untouched.
     */
    public static void writeConnectionInfo(ConnectionInfo connectionInfo) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(getLockFile(CONNECTION_FILE_NAME), "rw");
            writeConnectionInfoTo(raf, connectionInfo);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    // Don't care exception.
                }
            }
        }
    }

    /**
     * Seeks to 0 so the read starts at the record whatever the file pointer is. It then reads the
     * three ints in the order writeConnectionInfoTo wrote them, into an immutable snapshot.
     */
    public static ConnectionInfo readConnectionInfoFrom(RandomAccessFile raf) throws IOException {
        raf.seek(0);

        final int readMagicNumber = raf.readInt();
        final int readPort = raf.readInt();
        final int readAuthToken = raf.readInt();

        ConnectionInfo out = new ConnectionInfo() {
            private final int magicNumber;
            private final int port;
            private final int authToken;

            {
                this.magicNumber = readMagicNumber;
                this.authToken = readAuthToken;
                this.port = readPort;
            }

            public int getMagicNumber() {
                return magicNumber;
            }

            public int getAuthToken() {
                return authToken;
            }

            public int getPort() {
                return port;
            }

            @Override
            public String toString() {
                return "Magic Number: " + magicNumber + " Port: " + port + " Authentication Token: " + authToken;
            }

            @Override
            public int hashCode() {
                // Combines token, magic number and port with the multiplier 31, using the same
                // fields that equals compares.
                final int prime = 31;
                int result = 1;
                result = prime * result + authToken;
                result = prime * result + magicNumber;
                result = prime * result + port;
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                // Both objects must be of this same anonymous class before any fields are
                // compared.
                if (getClass() != obj.getClass()) {
                    return false;
                }
                ConnectionInfo other = (ConnectionInfo) obj;
                if (authToken != other.getAuthToken()) {
                    return false;
                }
                if (magicNumber != other.getMagicNumber()) {
                    return false;
                }
                return port == other.getPort();
            }
        };

        return out;
    }

    /**
     * Writes in the fixed order magic number, port, token, four bytes each, matching
     * readConnectionInfoFrom.
     */
    private static void writeConnectionInfoTo(RandomAccessFile raf, ConnectionInfo connectionInfo) throws IOException {
        raf.seek(0);

        raf.writeInt(connectionInfo.getMagicNumber());
        raf.writeInt(connectionInfo.getPort());
        raf.writeInt(connectionInfo.getAuthToken());
    }

        /**
         * Waits up to 1000 ms for a shared lock on the header. A failure is only logged, and the
         * new holder stays in connectionLock either way. Shared mode lets several processes hold
         * it together while still defeating the exclusive probe in isConnectionFileLocked.
         */
        public static void acquireSharedConnectionLock() throws FileNotFoundException {
        connectionLock = new SharedConnectionLock();

        if (!connectionLock.acquire(1000)) {
            Log.error("Could not aquire a shared lock on the connection file!");
        }
    }

    /**
     * Does nothing when no lock was ever requested or the last request failed.
     */
    public static void releaseSharedConnectionLock() {
        if (connectionLock == null) {
            return;
        }

        if (!connectionLock.isLocked()) {
            return;
        }

        connectionLock.release();
    }

    private static class SharedConnectionLock extends ConnectionLock {
        public SharedConnectionLock() throws FileNotFoundException {
            super(true);
        }
    }

    /**
     * This function is useful for validating a connection info read from the connection file.
     * @return true if magic number the same, false otherwise.
     */
    public static boolean isValidConnection(ConnectionInfo ci) {
        // ci must not be null; readConnectionInfo can return null, so check its result first.
        return ci.getMagicNumber() == CONNECTION_MAGIC_NUMBER;
    }

    /**
     * Builds a record stamped with this program's magic number, ready for writeConnectionInfo.
     */
    public static ConnectionInfo createConnectionInfo(final int portValue, final int authTokenValue) {
        ConnectionInfo out = new ConnectionInfo() {
            private final int magicNumber;
            private final int port;
            private final int authToken;

            {
                this.magicNumber = CONNECTION_MAGIC_NUMBER;
                this.authToken = authTokenValue;
                this.port = portValue;
            }

            public int getMagicNumber() {
                return magicNumber;
            }

            public int getAuthToken() {
                return authToken;
            }

            public int getPort() {
                return port;
            }

            @Override
            public String toString() {
                return "Magic Number: " + magicNumber + " Port: " + port + " Authentication Token: " + authToken;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + authToken;
                result = prime * result + magicNumber;
                result = prime * result + port;
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                ConnectionInfo other = (ConnectionInfo) obj;
                if (authToken != other.getAuthToken()) {
                    return false;
                }
                if (magicNumber != other.getMagicNumber()) {
                    return false;
                }
                return port == other.getPort();
            }
        };

        return out;
    }


    /**
     * Checks if the connection header of the connection file is locked.
     * @return true if no exclusive lock could be obtained on it, false if one could.
     */
    public static boolean isConnectionFileLocked() {
        RandomAccessFile raf = null;
        FileLock connectionLock = null;
        try {
            // Opening in "rw" mode creates an empty connection file if none exists.
            raf = new RandomAccessFile(getLockFile(CONNECTION_FILE_NAME), "rw");
            // Returns false if the connection lock is acquired.
            connectionLock = lockUpTo(raf, LOCK_REGION_START, LOCK_REGION_LENGTH, false, 0);
            // A null lock means another holder, shared or exclusive, owns an overlapping region.
            // Inside this JVM an overlap also yields null, through the
            // OverlappingFileLockException branch of tryLockRegion.
            return connectionLock == null;
        } catch (FileNotFoundException e) {
            Log.exception("Unexpected exception while creating: " + getLockFile(CONNECTION_FILE_NAME).toString(), e);
            // A file that cannot be opened reports as unlocked, so readConnectionInfo then returns
            // null.
            return false;
        } finally {
            // The probe's own lock is dropped at once so the check does not block real holders.
            if (connectionLock != null) {
                try {
                    connectionLock.release();
                } catch (IOException e) {
                    // Ignore exceptions.
                }
            }
            if (raf != null) {
                try {
                    // Closing it also releases the lock.
                    raf.close();
                } catch (IOException e) {
                    // Ignore exceptions.
                }
            }
        }
    }

    /**
     * This method tries to acquire a lock every millisecond for up to timeout. Once it gets a lock it returns that lock.
     * If a timeout occurs then null is returned.
     */
    private static FileLock lockUpTo(RandomAccessFile file, int start, int length, boolean shared, long timeout) {
        // A negative timeout acts as zero: one attempt, after which the loop's first elapsed check
        // returns null.
        if (timeout < 0) {
            timeout = 0;
        }

        // First try to lock optimistically.
        FileLock lock = tryLockRegion(file, start, length, shared);
        if (lock != null) {
            return lock;
        }

        // Ok it did not work the first time so lets try to wait for the file to free up.
        long startTime = System.currentTimeMillis();
        // Example: with a 3000 ms timeout the region is retried about every millisecond, and null
        // comes back once 3000 ms have passed since the first failed attempt.
        do {
            if (System.currentTimeMillis() - startTime >= timeout) {
                return null;
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it, and gives up without a
                // lock.
                Thread.currentThread().interrupt();
                return null;
            }

            lock = tryLockRegion(file, start, length, shared);

        } while (lock == null);

        return lock;
    }

    /**
     * @return null if fail to lock the file; otherwise return file lock.
     */
    private static FileLock tryLockRegion(RandomAccessFile file, int lockStart, int lockLength, boolean shared) {
        FileLock fileLock = null;

        try {
            // tryLock returns null instead of blocking when another program holds an overlapping
            // lock.
            fileLock = file.getChannel().tryLock(lockStart, lockLength, shared);
            if (fileLock == null) {
                return null;
            }
            return fileLock;
        } catch (IOException e) {
            return null;
        } catch (OverlappingFileLockException e) {
            Log.warning("OverlappingFileLockException detected. This shouldn't happen outside of a unit test.");
            return null;
        }
    }

    /**
     * Returns a handle for the lock on the access.lock file. Only usable in multi-user mode. The user must call
     * release on the handle in order to free the lock.
     */
    public static LockHandle acquireAccessLock() {
        // Throws IllegalStateException outside multi-user mode, before any file is touched.
        if (!MultiInstanceManager.isMultiUserMode()) {
            throw new IllegalStateException("Can't use this method if we're not in multi-user mode.");
        }

        return new LockHandle() {

            // Set by tryAcquire; each call opens a new holder over access.lock and replaces the
            // previous one.
            private FileLockHolder accessLock;

            @Override
            public void release() {
                if (accessLock == null) {
                    // Calling release before tryAcquire has created a holder throws.
                    throw new IllegalStateException("Access lock is null. Cannot release lock.");
                }
                accessLock.release();
            }

            @Override
            public boolean tryAcquire() {
                try {
                    accessLock = new FileLockHolder(ACCESS_LOCK_FILE_NAME) {
                        @Override
                        public FileLock tryLock(long timeout) {
                            // Exclusive lock from offset 0 over Integer.MAX_VALUE bytes, waiting
                            // up to the given timeout.
                            return ConnectionFileManager.lockWithTimeout(this.file, LOCK_REGION_START, LOCK_REGION_END, false, timeout);
                        }
                    };

                    // Waits up to LOCK_TIMEOUT_MILLIS, 3000 ms, and returns false on timeout or
                    // interruption.
                    return accessLock.acquire(LOCK_TIMEOUT_MILLIS);

                } catch (FileNotFoundException e) {
                    Log.exception("Unexpected exception caught while trying to acquire the access lock.", e);
                    if (accessLock != null) {
                        return true;
                    }
                }

                return false;
            }
        };

    }

    /**
     * Path lookup that FileLockHolder uses to open its file in the temporary directory.
     */
    public static File lockFileFor(String filename) {
        return getLockFile(filename);
    }

    /**
     * Public entry to lockUpTo for holders outside this class, such as ConnectionLock and the
     * access-lock holder.
     */
    public static FileLock lockWithTimeout(RandomAccessFile file, int start, int length, boolean isShared, long timeout) {
        return lockUpTo(file, start, length, isShared, timeout);
    }
}
