package FileUtilities;

import DateUtilities.DateStringBuilder;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  Encapsulates a file-lock on the lock file of a directory.
 */
public class DirectoryLock {

  /** Map from File -> DirectoryLock. Used to prevent the same process using two locks on the same directory */
  private static Map mDirectoryLockMap = new LinkedHashMap();

  /** The file used for the directory lock. */
  private static final String LOCK_FILENAME = "imsdir.lck";

  /**
   * Acquire an exclusive lock on a directory (using the lock file).
   * 
   *  @param  dir            the directory to lock.
   *  @param  initialMessage first string to write to the lock file
   * 
   *  @return the lock or <code>null</code> if acquire failed, either because
   *          this process already holds a lock on the directory or because
   *          the lock file is locked elsewhere.
   * 
   *  @throws IOException on failure to open the lock file, or if <code>dir</code> does not exist
   */
  public static synchronized DirectoryLock tryLock(File dir, String initialMessage) throws IOException {
    // Entries whose lock has been garbage collected are dropped first, so a directory whose lock
    // was lost without release() can be locked again.
    removeNullEntries();

    // A live entry means this process already holds the directory; FileChannel.tryLock would throw
    // OverlappingFileLockException rather than return null for a second lock in the same JVM.
    DirectoryLock lockInMap = lookupDirectoryLock(dir);
    if (lockInMap != null) {
      return null;
    }

    final DirectoryLock lock = tryFileLock(dir, initialMessage);
    if (lock == null) {
      return null;
    }

    // The map holds only a weak reference, so it never keeps a lock alive; an unreleased lock is
    // reported and released by finalize() once collected.
    mDirectoryLockMap.put(dir, new WeakReference(lock));
    return lock;
  }

  /**
   *  Returns a list of Files used as keys in the lock map.
   */
  public static synchronized List getLockedDirectories() {
    removeNullEntries();
    // Returns a copy, so callers can iterate while other threads lock or release directories.
    return new ArrayList(mDirectoryLockMap.keySet());
  }

  /**
   * Returns the DirectoryLock for a File, if any, else <code>null</code> if not locked.
   */
  public static synchronized DirectoryLock lookupDirectoryLock(File dir) {
    WeakReference ref = (WeakReference)mDirectoryLockMap.get(dir);
    if (ref == null) {
      return null;
    }

    // May be null when the lock was collected but removeNullEntries has not run yet; callers treat
    // that as not locked.
    final DirectoryLock lock = (DirectoryLock)ref.get();
    return lock;
  }

  /** Wrapper for map remove, done this way to synchronize on same object */
  private static synchronized void removeLock(File dir) {
    // Goes through the static synchronized methods so map changes from release() share the class
    // monitor with tryLock.
    mDirectoryLockMap.remove(dir);
  }

  /** Tidy the lock map */
  private static synchronized void removeNullEntries() {
    // Iterator.remove is used because removing through the map during iteration would throw
    // ConcurrentModificationException.
    for (Iterator itr = mDirectoryLockMap.values().iterator(); itr.hasNext();) {
      WeakReference ref = (WeakReference)itr.next();
      if (ref.get() == null) {
        itr.remove();
      }
    }
  }

  /**
   *  Try to acquire an exclusive lock on a directory.
   *  The directory MUST exist (or an IOException is thrown).
   * 
   *  @param  dir            the directory to lock
   *  @param  initialMessage first string to write to the lock file
   * 
   *  @return acquired file lock, if any, else null
   * 
   *  @throws IllegalArgumentException if <code>dir</code> is null
   *  @throws IOException on failure to open the lock file, or if <code>dir</code> does not exist
   */
  private static DirectoryLock tryFileLock(File dir, String initialMessage) throws IOException {
    if (dir == null) {
      throw new IllegalArgumentException("Cannot lock non-directory: " + dir);
    }

    if (!dir.isDirectory()) {
      throw new IOException("Could not get a lock, directory does not exist: " + dir);
    }

    final File lockFile = new File(dir, LOCK_FILENAME);
    // Mode "rw" creates the lock file if it is missing; the file is never deleted, only truncated
    // and rewritten.
    final RandomAccessFile lockHandle = new RandomAccessFile(lockFile, "rw");
    // The handle stays open only when a lock object takes ownership of it; every early return or
    // exception closes it.
    boolean close = true;
    try {
      final FileLock fileLock = lockHandle.getChannel().tryLock();

      // Null means another process holds the lock on this file.
      if (fileLock == null) {
        return null;
      }

      if (!fileLock.isValid()) {
        return null;
      }

      final DirectoryLock lock = new DirectoryLock(dir, lockHandle, fileLock);
      // Truncates and writes only after the lock is held, so a lock owned by another process never
      // has its file overwritten.
      lock.writeInitialMessage(initialMessage);

      // Ownership of lockHandle passes to the returned lock, which closes it in release().
      close = false;
      return lock;
    } finally {
      if (close) {
        lockHandle.close();
      }
    }
  }

  /** The directory that the lock is on */
  private final File mDirectory;

  /** The file object which maintains the lock file channel */
  private final RandomAccessFile mLockHandle;

  /** The underlying file lock object */
  private final FileLock mLock;

  /** Creation context, only used in finalizer */
  private final Throwable mCaller = new Throwable("Synthetic Exception");

  /** Private Constructor */
  private DirectoryLock(File directory, RandomAccessFile lockHandle, FileLock fileLock) {
    mDirectory = directory;
    mLockHandle = lockHandle;
    mLock = fileLock;
  }

  /**
   *  The directory of this lock object.
   * 
   *  @return directory
   */
  public File getDirectory() {
    return mDirectory;
  }

  /**
   *  This lock object is for <code>directory</code>. It is valid until released, garbage collected, or the JVM terminates.
   * 
   *  @return true for valid locks on <code>directory</code> (Files only validated with name).
   */
  public boolean lockForDirectory(File directory) {
    // Directories are compared with File.equals, which compares path names, so two different paths
    // to the same directory do not match.
    return mLock.isValid() && mDirectory.equals(directory);
  }

  /**
   *  @return file used for directory locking
   */
  public File getLockFile() {
    return new File(mDirectory, LOCK_FILENAME);
  }

  /** Util to write a line of text out to the lock file */
  private void writeMessageLine(String text) {
    try {
      // writeBytes keeps only the low byte of each char, so text outside ISO-8859-1 is written
      // garbled.
      mLockHandle.writeBytes(text + FileOperations.LINE_SEPARATOR);
    } catch (IOException e) {
      // ignore write failure
    }
  }

  /**
   * Initial writing to lock file.
   * 
   * @param initialMessage a single string to write.
   */
  private void writeInitialMessage(String initialMessage) {
    try {
      // Clears the text left by the previous holder before the new preamble.
      mLockHandle.setLength(0);

      // Write the comment preamble
      writeMessageLine("# DirectoryLock generated at " + DateStringBuilder.getCurrentDateTimeIso());
      if (initialMessage != null) {
        writeMessageLine("# " + initialMessage);
      }
    } catch (IOException e) {
      // ignore write failures
    }
  }

  /**
   *  Releases the lock on this directory.
   * 
   *  Attempts to write a line, then closes the lock file. No guarantee that
   *  the line will be written out as clean text, but too many errors will
   *  preclude that anyway.
   *  Removes the lock as well.
   */
  public void release() {
    // A closed channel marks an earlier release, making repeat calls and the finalizer call
    // no-ops.
    if (!mLockHandle.getChannel().isOpen()) {
      // already released.
      return;
    }

    try {
      writeMessageLine("# DirectoryLock released at " + DateStringBuilder.getCurrentDateTimeIso());
      // Closing the channel also releases the FileLock.
      mLockHandle.close();
    } catch (IOException e) {
      DebugManager.getDefault().printException("Error closing lock file " + this + ": " + e.toString(), e);
    }

    // Runs even if closing failed, so the map entry never outlives release().
    removeLock(mDirectory);
  }

  /**
   * Reports a lock that was never released, with its creation context, then releases it.
   */
  @Override
  public void finalize() throws Throwable {
    // An open channel here means release() was never called by the owner.
    if (mLockHandle.getChannel().isOpen()) {
      DebugManager.getDefault().printException("Finalizing valid " + this + ", created in following context", mCaller);
    }

    release();
    super.finalize();
  }

  /** Short description */
  @Override
  public String toString() {
    return getClass().getName() + " for " + mDirectory + " [" + mLock + "]";
  }
}
