package MelvaVo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Makes a lock upon a file in the temporary directory and can release it.
 */
abstract public class FileLockHolder {

    public final RandomAccessFile file;

    public FileLock lock;

    private String fileName;

    public FileLockHolder(String filename) throws FileNotFoundException {
        this.fileName = filename;
        // Opened in "rw" mode, so the file in the temporary directory is created if missing.
        this.file = new RandomAccessFile(ConnectionFileManager.lockFileFor(filename), "rw");
    }

    /**
     * Tries to acquire the lock within the given timeout.
     * @return true if the lock is now held.
     */
    public boolean acquire(long timeout) {
        // Overwrites any previous lock reference; a failed attempt leaves it null.
        lock = tryLock(timeout);
        return lock != null;
    }

    public abstract FileLock tryLock(long timeout);

    /**
     * Does nothing when no lock was obtained; release failures are only logged.
     */
    public void release() {
        if (!isLocked()) {
            return;
        }

        try {
            lock.release();
        } catch (IOException e) {
            Log.warning("Unexpected exception while releasing lock: " + fileName);
        }
    }

    public boolean isLocked() {
        return lock != null;
    }

    public String getFileName() {
        return fileName;
    }
}
