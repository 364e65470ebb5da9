package FileUtilities;

import DateUtilities.DateUtilities;

import StreamUtilities.IOUtils;

import StringUtilities.StringCheck;

import com.google.common.io.Files;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.Interruptor;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The FileOperations class contains utility methods designed to help with copying and moving files around.
 * <p>
 */
public class FileOperations {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final int WRITE_FILE_BUFFER_SIZE = 8192;
    private static final int PKZIP_MAGIC_NUMBER = 0x504b0304; // 'PK\003\004' in hex

    private static Random mRandom;
    private static Object mRandomLock;

    static {
        mRandom = new Random();
        mRandomLock = new Object();
    }

    /**
     * @return the File object for the system temp folder.
     */
    public static File getSystemTempDir() { return new File(System.getProperty("java.io.tmpdir")); }

    /**
     * Copies until end of stream; Long.MAX_VALUE works as "no limit".
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        return copy(inputStream, outputStream, buffer, Long.MAX_VALUE);
    }

    /**
     * Copies at most maxBytes bytes with an interruptor that never cancels.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, byte[] buffer, long maxBytes) throws IOException {
        return copy(inputStream, outputStream, buffer, maxBytes, Interruptor.TRIVIAL_INTERRUPTOR);
    }

    /**
     * Copies data from one stream to another, without closing either stream.
     *
     * @param inputStream
     * @param outputStream
     * @param buffer
     * @param maxBytes
     *            number of bytes to copy
     * @param interruptor
     * @return The number of bytes that were copied
     * @throws CancellationException
     *             the interruptor was interrupted
     * @throws IOException
     */
    private static long copy(
        InputStream inputStream,
        OutputStream outputStream,
        byte[] buffer,
        long maxBytes,
        Interruptor interruptor)
        throws IOException, CancellationException {

        long totalCount = 0;
        int count = -1;

        // Reads into the whole buffer each time; an empty buffer would make read return 0 forever
        // and never reach -1.
        while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {

            // The interrupt is checked only after a read returns, so a read that blocks delays
            // cancellation until it yields data or end of stream.
            if (interruptor.isInterrupted()) {
                throw new CancellationException(interruptor.getInterruptReason());
            }

            // Caps the write at the bytes still allowed under maxBytes. Example: maxBytes=100,
            // totalCount=90, count=20 gives 10. The cast is safe because the result is never above
            // count, an int.
            int howManyToWrite = (int) Math.min(maxBytes - totalCount, count);
            outputStream.write(buffer, 0, howManyToWrite);
            totalCount += howManyToWrite;

            // A partial write means the maxBytes limit was reached, so the loop stops without
            // reading further. When maxBytes is a multiple of the chunk sizes, one more read still
            // happens and writes 0 bytes before this break.
            if (howManyToWrite != count) {
                break;
            }
        }

        return totalCount;
    }

    /**
     * Allocates a fresh 20 KB buffer per call.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, long maxBytes) throws IOException {
        return copy(inputStream, outputStream, new byte[20 * 1024], maxBytes);
    }

    /**
     * Copies data from one stream to another. Does not close either stream when finished.
     *
     * @throws IOException
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, new byte[20 * 1024]);
    }

    /**
     * Copies the content of the source file to a destination file.
     *
     * @param sourceFile
     *            The file to be copied, must exist.
     * @param destinationFile
     *            The destination to write the file to.
     * @throws IOException
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        // Create the output directories as needed.
        File outputDirectory = destinationFile.getParentFile();
        // getParentFile returns null for a bare file name with no directory part, and then no
        // directory needs creating.
        if (outputDirectory != null && !outputDirectory.exists()) {
            outputDirectory.mkdirs(); // If it fails, we will catch the failure when we try to write the file.
        }

        // Copy through NIO channels.
        FileInputStream src = null;
        FileOutputStream dest = null;

        try {
            src = new FileInputStream(sourceFile);
            dest = new FileOutputStream(destinationFile);
            // Transfers from position 0 for the source length read at this moment; if the source
            // grows or shrinks meanwhile, the count check below reports a mismatch.
            long count = dest.getChannel().transferFrom(src.getChannel(), 0, sourceFile.length());
            // The length is read again here, so a source changing during the copy also fails this
            // check.
            if (count != sourceFile.length()) {
                throw new IOException("Short write: " + count + " out of " + sourceFile.length() + " bytes written to disk");
            }
        } finally {
            // Slightly contorted way to close streams.
            if (src != null) {
                // A close failure on the source is ignored because the data has already been read;
                // a failure closing the destination propagates, since it may mean buffered bytes
                // never reached disk.
                try {
                    src.close();
                } catch (IOException e) {
                }
            }

            if (dest != null) {
                dest.close();
            }
        }
    }

    /**
     * Copies a file from sourcePath to destinationPath by way of a temporary file in destinationPath's directory. An
     * existing file at destinationPath will be overwritten.
     *
     * @throws IOException
     *             if the copy or the final rename fails
     */
    public static void copyFileAtomically(File sourceFile, File destinationFile) throws IOException {

        // The temp file sits beside the destination so the rename stays on one file system. A
        // leftover ".tmp" from an earlier run is overwritten, and on failure the temp file is left
        // behind.
        File tempFile = new File(destinationFile + ".tmp");

        copyFile(sourceFile, tempFile);
        // Whether renameTo replaces an existing destination depends on the platform; a false
        // result becomes an IOException.
        if (!tempFile.renameTo(destinationFile)) {
            throw new IOException("failed to rename source file=[" + tempFile + "] to new name=[" + destinationFile
                + "]");
        }
    }

    /**
     * Reads in the content of the file as a blob of bytes.
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static byte[] readFile(File file) throws IOException {
        // Reads the whole file into memory, so its size is limited by the heap and by the maximum
        // array length.
        return Files.toByteArray(file);
    }

    /**
     * Move the input file to the output file. Tries a rename first, and falls back to copying the file and deleting
     * the original.
     *
     * @param inFile
     *            File
     * @param outFile
     *            File
     * @return boolean
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean moveFile(File inFile, File outFile) throws FileNotFoundException, IOException {

        // try renaming the file.
        if (inFile.renameTo(outFile)) {

            // the rename worked.
            return true;
        }

        // the rename failed, we have to try and copy it and delete the original
        copyFile(inFile, outFile);

        // return true if we managed to delete the original (i.e. the move really worked), otherwise return false.
        return inFile.delete();
    }

    /**
     * List each of the sub-directories specified in the source directory looking for the file to be found.
     * <p>
     * <strong>Not recursive</strong>, your file absolutely has to be right below the sourceDirectory, in one of the
     * directories contained in sourceDirectory.
     *
     * @param sourceDirectory
     *            A directory to search
     * @param fileName
     *            the name of the file to find (with extension)
     * @return When the file is found, returns it as a File object. Returns null otherwise..
     */
    public static File findFileShallow(File sourceDirectory, String fileName) {
        // listFiles returns null when sourceDirectory is not a directory or cannot be read; both
        // cases count as "not found".
        File[] dirList = sourceDirectory.listFiles();
        if (dirList == null) {
            return null;
        }
        // The first matching subdirectory in listing order wins. The listing order is not
        // guaranteed, so a name found in several subdirectories may resolve differently from run
        // to run.
        for (int i = 0; i < dirList.length; ++i) {
            if (dirList[i].isDirectory()) {
                File pfsFile = new File(dirList[i], fileName);
                if (pfsFile.isFile()) {
                    return pfsFile;
                }
            }
        }
        return null;
    }

    /**
     * Create a temporary directory with a name that won't bump into a naming collision. It's accomplished by restricting
     * the candidate temporary directory names using a random int value.
     *
     * <strong>Suffers from a race condition between the time the temp dir is created and when files are created in
     * it.</strong>
     *
     * <strong>Deprecated!</strong> Use createUniqueTempDirectory() instead.
     */
    @Deprecated
    public static File createTempDir(File parentDirectory, String prefix, String suffix) throws IOException {
        // Null prefix and suffix become empty, so names can be bare random ints, possibly
        // negative, such as "-12345".
        if (!parentDirectory.isDirectory()) {
            throw new IOException("Base directory " + parentDirectory + " does not exist or is not a directory");
        }

        if (prefix == null) {
            prefix = "";
        }

        if (suffix == null) {
            suffix = "";
        }

        File tempDir = null;
        // The lock covers only the name choice. Another process, or code that does not take this
        // lock, can still create the same name before mkdir, which then throws.
        synchronized (mRandomLock) {
            // Use a random number to reduce the chance of a collision.
            do {
                tempDir = new File(parentDirectory, prefix + mRandom.nextInt() + suffix);
            } while (tempDir.exists());
        }

        if (!tempDir.mkdir()) {
            throw new IOException("Cannot create temporary directory " + tempDir);
        }

        return tempDir;
    }

    /**
     * Create a temporary directory in the system temp directory as defined by the java.io.tmpdir system property. This
     * call uses {@link #createTempDir(File, String, String)}.
     *
     * <strong>Suffers from a race condition between the time the tempDir is created and when files are created in
     * it.</strong>
     *
     * <strong>Deprecated!</strong> Use createUniqueTempDirectory() instead.
     */
    @Deprecated
    public static File createTempDir(String prefix, String suffix) throws IOException {
        return createTempDir(getSystemTempDir(), prefix, suffix);
    }

    /**
     * @see #createUniqueTempDirectory(File, String, String)
     * @param prefix
     * @param suffix
     * @return
     * @throws IOException
     *             temp directory couldn't be created.
     */
    public static File createUniqueTempDirectory(String prefix, String suffix) throws IOException {
        return createUniqueTempDirectory(getSystemTempDir(), prefix, suffix);
    }

    /**
     * Create a temporary directory. We determine a unique name by creating a temporary file, then delete the file,
     * and create a directory using that file path.
     *
     * @param parentDirectory
     *            directory where the temporary file is to be created. See {@link File#createTempFile(String, String,
     *            File)}.
     * @param prefix
     *            See {@link File#createTempFile(String, String, File)}.
     * @param suffix
     *            See {@link File#createTempFile(String, String, File)}.
     * @return the new temp directory
     */
    public static File createUniqueTempDirectory(File parentDirectory, String prefix, String suffix) throws IOException {
        // createTempFile reserves a unique name by creating an empty file. The file is deleted and
        // a directory is made at the same path. Between the delete and the mkdirs, another process
        // could take that path.
        File tempDirectory = File.createTempFile(prefix, suffix, parentDirectory);
        if (!tempDirectory.delete()) {
            throw new IOException("Unable to delete temp file to create temp folder: " + tempDirectory);
        }
        // Throws if the directory cannot be created in that gap.
        return createDirectoryMayThrow(tempDirectory);
    }

    /**
     * Tries to create the specified directory, returns false on failure.
     *
     * @return true if the directory exists or was successfully created otherwise false.
     * @param directory
     *            the directory you wish to create.
     */
    public static boolean createDirectory(File directory) {

        // The mkdirs result is ignored; isDirectory decides, so a directory that already exists
        // also counts as success.
        directory.mkdirs();

        return directory.isDirectory();
    }

    /**
     * Tries to create the specified directory, returns false on failure.
     *
     * @return true if the directory exists or was successfully created otherwise false.
     * @param directory
     *            the directory you wish to create.
     */
    public static boolean createDirectory(String directory) {
        return createDirectory(new File(directory));
    }

    /**
     * Same as createDirectory(), but throw an IOException instead of just returning a boolean to indicate failure.
     *
     * @param directory
     * @return
     * @throws IOException
     *             Cannot create directory error
     */
    public static File createDirectoryMayThrow(String directory) throws IOException {
        return createDirectoryMayThrow(new File(directory));
    }

    /**
     * Same as createDirectory(), but throw an IOException instead of just returning a boolean to indicate failure.
     *
     * @param directory
     * @return
     * @throws IOException
     *             Cannot create directory error
     */
    public static File createDirectoryMayThrow(File directory) throws IOException {
        // An existing directory is accepted as is. A regular file at that path makes mkdirs fail,
        // and that gives the exception.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory \"" + directory + "\"");
        }

        return directory;
    }

    /**
     * Same as createDirectoryMayThrow(File), with the path built from parent and child.
     */
    public static File createDirectoryMayThrow(File parent, String child) throws IOException {
        File directory = new File(parent, child);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory \"" + directory + "\"");
        }

        return directory;
    }

	/**
	 * Deletes the <b>supplied</b> directory, including all files and subdirectories
	 * within the directory.
	 * 
	 * @param directoryName
	 * @return
	 */
	public static boolean removeDirectory(String directoryName) {
		// Null gives false instead of a NullPointerException from new File.
		if (directoryName == null) {
			return false;
		}
		
		return removeDirectory(new File(directoryName));
	}
	
    /**
     * Deletes the <b>supplied</b> directory, including all files and subdirectories within the directory.
     *
     * @param directory
     * @return
     */
    public static boolean removeDirectory(File directory) {
        return removeDirectory(directory, null);
    }

    /**
     * Deletes the tree bottom-up. Files the filter rejects are kept; their directories then stay
     * non-empty, and this method returns false for them. Subdirectories are always entered,
     * because the filter is checked for files only. Results from nested calls and file deletions
     * are ignored; only the last delete of this directory decides the return value.
     */
    public static boolean removeDirectory(File directory, FileFilter filter) {
        // Also false for null-free paths that are missing or are plain files, so a plain file is
        // never deleted here.
        if (!directory.isDirectory()) {
            return false;
        }

        String[] list = null;
        String pathName = null;

        // Remove all files and directories in the directory
        pathName = directory.getPath();

        try {
            list = directory.list();
        } catch (SecurityException e) {
            // Just treat as if we got a null list
        }

        // An unreadable listing is treated as empty, and the delete below then fails if anything
        // is really inside.
        if (list == null) {
            list = new String[0];
        }

        for (int i = 0; i < list.length; i++) {
            File file = new File(pathName, list[i]);

            // isDirectory follows symbolic links, so a link to a directory is not entered; only
            // the link itself is deleted.
            if (file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())) {
                removeDirectory(file, filter);
            } else {
                try {
                    if (filter == null || filter.accept(file)) {
                        file.delete();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        // Remove the directory
        try {
            return directory.delete();
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Deletes the whole contents, unfiltered.
     */
    public static boolean removeDirectoryContents(File directory) {
        return removeDirectoryContents(directory, null);
    }

    /**
     * Deletes the **contents** of the supplied directory, but not the directory itself, including all subdirectories
     * and all of the contained files. Files rejected by the filter are kept.
     *
     * @return true - if every file selected at this level and every subdirectory was deleted successfully.
     */
    public static boolean removeDirectoryContents(File directory, FileFilter filter) {
        File[] fileList;
        boolean allDeleted = true; // Presume things get deleted successfully.

        fileList = directory.listFiles();

        // A missing, unreadable or empty directory counts as fully deleted.
        if (fileList == null || fileList.length <= 0) {
            return allDeleted;
        }

        for (File subFile : fileList) {
            // A symbolic link is deleted like a file; a link to a directory is never entered.
            if (subFile.isFile() || java.nio.file.Files.isSymbolicLink(subFile.toPath())) {
                if (filter == null || filter.accept(subFile)) {
                    if (!subFile.delete()) {
                        allDeleted = false;
                    }
                }
            } else if (subFile.isDirectory()) {
                // The nested result is ignored. A failure deep inside shows up only when the
                // subdirectory delete below fails, because it is left non-empty. A subdirectory
                // emptied only partly by the filter likewise fails here and gives false.
                removeDirectoryContents(subFile, filter);
                if (!subFile.delete()) {
                    allDeleted = false;
                }
            }
        }

        return allDeleted;
    }

    /**
     * Removes the specified directories and all sub trees.
     *
     * @param directories
     *            An array of File objects to be deleted.
     * @return The number of File objects that were deleted.
     */
    public static int removeDirectories(File[] directories) {
        int count = 0;

        if (directories != null) {
            // Null entries would throw a NullPointerException in removeDirectory; directories that
            // are missing count as not deleted.
            for (File directorie : directories) {
                if (removeDirectory(directorie)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Returns value indicating if the supplied directory/file exists.
     *
     * @param fileOrDirectory
     * @return
     */
    public static boolean exists(String fileOrDirectory) {
        return new File(fileOrDirectory).exists();
    }

    /** Delete each of the files specified, and remove each deleted file from the filesToBeDeleted list. */
    public static int performFileDeletion(Collection filesToBeDeleted, FileFilter condition) {
        int numberOfDeletedFiles = 0;
        for (Iterator fileItor = filesToBeDeleted.iterator(); fileItor.hasNext();)

        {
            File curFile = (File) fileItor.next();
            if ((condition == null || condition.accept(curFile)) && curFile.delete()) {
                fileItor.remove();
                numberOfDeletedFiles++;
            }
        }
        return numberOfDeletedFiles;
    }

    public static int removeAllFilesOlderThanXminutes(String baseDirectory, long minutesOld, FileFilter condition) {
        // Only absolute POSIX-style paths are processed. This guard keeps a relative or empty path
        // from resolving against the working directory and having files there deleted.
        if (!baseDirectory.startsWith("/")) {
            return -1; // Significant string != POSIX path
        }

        // Files are selected by age first; the condition then narrows the deletion.
        int numberDeleted =
            performFileDeletion(
                getAllFilesOlderThanXminutes(baseDirectory,
                    minutesOld),
                condition);
        return numberDeleted;
    }

    public static int removeAllFilesOlderThanXminutes(String baseDirectory, long minutesOld) {
        return removeAllFilesOlderThanXminutes(baseDirectory, minutesOld, null);
    }

    public static int removeAllDirsOlderThanXDays(String baseDirectory, int daysOld) {
        return removeAllDirsOlderThanXDays(baseDirectory, daysOld, null);
    }

    /**
     * Removes all directories under the given base directory whose names are 8-digit integers representing dates
     * older than the given number of days.
     *
     * @param baseDirectory
     *            a String specifying the base directory.
     * @param daysOld
     *            the age, in days, threshold.
     *
     * @return the number of deleted directories. If the supplied baseDirectory does not start with "/" a value of (-1)
     *         is returned.
     */
    public static int removeAllDirsOlderThanXDays(String baseDirectory, int daysOld, FileFilter condition) {
        // Same absolute-path guard as removeAllFilesOlderThanXminutes, returning -1.
        if (!baseDirectory.startsWith("/")) {
            return -1; // Significant string != POSIX path
        }

        // listFiles returns null for a missing base directory; removeDirectories counts that as 0.
        return removeDirectories(getAllDirectoriesOlderThanXDays(baseDirectory, daysOld, condition));
    }

    /**
     * Return a List containing all the files under baseDirectory that have not been updated for at least minutesOld
     * minutes.
     */
    public static Vector getAllFilesOlderThanXminutes(String baseDirectory, long minutesOld) {

        // Recursive listing of files only; directories themselves are never selected, so emptied
        // directories stay behind.
        List files = ListFiles.getAllFiles(new File(baseDirectory));
        int size = files.size();
        Vector filesToDelete = new Vector();

        for (int i = 0; i < size; i++) {
            File curFile = (File) files.get(i);
            if (fileOlderThanXminutes(curFile, minutesOld)) {
                filesToDelete.add(curFile);
            }
        }

        return filesToDelete;
    }

    /**
     * Returns all directories under a given base directory, whose names are 8-digit integer numbers representing dates,
     * and that are older than daysOld days.
     *
     * @param baseDirectory
     *            the absolute path of a directory containing all the directories.
     * @param daysOld
     *            the age, in days, after which a directory is considered too old.
     */
    public static File[] getAllDirectoriesOlderThanXDays(String baseDirectory, final int daysOld, final FileFilter condition) {
        File baseDir = new File(baseDirectory);

        // The cutoff name is computed once, when the filter is built, so one listing uses a single
        // cutoff.
        return baseDir.listFiles(new FileFilter() {
            private String mLastDirectoryName; // Directory names with a lower
                                                // value than this are old
                                                // enough to delete
            {
                Calendar today = new GregorianCalendar();
                // Example: with daysOld=7 on a day whose DICOM string is 20240110, the cutoff is
                // 20240103, and directory 20240102 qualifies while 20240103 does not.
                today.add(Calendar.DAY_OF_YEAR, -daysOld); // This is the date prior to which any lesser directories will
                // be deleted.
                mLastDirectoryName = DateUtilities.getDicomDateString(today.getTime());
            }

            /*
             * Determine which files to delete. The criteria to be met is defined by the current
             * implementation.
             */
            @Override
            public boolean accept(File pathname) {

                String filename = pathname.getName();

                boolean delete = (pathname.isDirectory() && filename.length() == 8); // Dicom date directories must be 8
                // characters long

                if (delete) {
                    try {
                        // Just to check if filename is an 8-digit integer
                        Integer.parseInt(filename);

                        // Plain string comparison works as date order because both strings have
                        // the same fixed length of digits, year first.
                        delete = (filename.compareTo(mLastDirectoryName) < 0);
                        // The extra condition is checked last, only for directories already old
                        // enough.
                        if (delete && condition != null) {
                            delete = condition.accept(pathname);
                        }

                    } catch (NumberFormatException nfe) {
                        delete = false;
                    }

                }

                return delete;
            }

        });
    }

    /**
     * Test if the supplied file is at least <code>secondsOld</code> seconds old.
     *
     * @return true - if the file is at least <code>secondsOld</code> old, and
     *         <br>
     *         false - the file is less than <code>secondsOld</code>.
     */
    public static boolean fileOlderThanXSeconds(File file, long secondsOld) {
        // A missing file is never "old", which also guards against lastModified returning 0 for
        // it.
        if (!file.exists()) {
            return false;
        }

        Date issuedTime = new Date(file.lastModified());
        Date thresholdTime = getThresholdDate(secondsOld);

        // Strictly after: a file modified exactly at the threshold moment does not count as old.
        return thresholdTime.after(issuedTime);
    }

    /**
     * Test if the supplied file is at least <code>minutesOld</code> minutes old.
     */
    public static boolean fileOlderThanXminutes(File file, long minutesOld) {
        // Example: 5 minutes gives 300 seconds. Very large values overflow the long
        // multiplication.
        return fileOlderThanXSeconds(file, minutesOld * 60);
    }

    /**
     * Determine the threshold of the oldest file age over which files are eligible for deletion.
     *
     * @param secondsOld
     * @return a Date object of (now - <code>secondsOld</code> seconds).
     */
    private static Date getThresholdDate(long secondsOld) {
        Calendar curDateCal = Calendar.getInstance();
        Date thresholdDate = curDateCal.getTime();
        long minThresholdTime = thresholdDate.getTime();
        // Example: secondsOld=90 moves the threshold back 90000 ms. Negative input puts the
        // threshold in the future, so every existing file counts as old.
        minThresholdTime -= secondsOld * 1000;
        return new Date(minThresholdTime);
    }

    /** Decompresses a GZIP compressed file. Closes the streams when done */
    public static void gunzip(String compressed, String uncompressed) throws IOException {
        GZIPInputStream zin = null;
        FileOutputStream f = null;

        try {
            zin = new GZIPInputStream(new FileInputStream(compressed));
            f = new FileOutputStream(uncompressed);
            byte[] buf = new byte[2048];
            int len;
            while ((len = zin.read(buf)) != -1) {
                f.write(buf, 0, len);
            }
        } finally {

            // Nested finally blocks make sure the output is closed even if closing the input or
            // the flush throws.
            try {
                if (zin != null) {
                    zin.close();
                }

            } finally {
                if (f != null) {
                    try {
                        f.flush();
                    } finally {
                        f.close();
                    }
                }
            }
        }
    }

    /** Compresses a file using a GZIP output stream. Closes the streams when done */
    public static void gzip(String source, String compressed) throws IOException {
        GZIPOutputStream zout = null;
        FileInputStream f = null;

        try {
            f = new FileInputStream(source);
            zout = new GZIPOutputStream(new FileOutputStream(compressed));
            int len;
            byte[] buf = new byte[2048];
            while ((len = f.read(buf)) != -1) {
                zout.write(buf, 0, len);
            }
        } finally {
            // If closing the input throws, zout is never finished or closed, and the compressed
            // file may be truncated.
            if (f != null) {
                f.close();
            }

            if (zout != null) {
                zout.flush();
                // finish writes the GZIP trailer. close would do it as well, so the explicit calls
                // only make the order clear.
                zout.finish();
                zout.close();
            }
        }
    }

    /** Copies all the files from a directory to another; does not copy the folder itself */
    public static void copyDirectory(File sourceDirectory, File destinationDirectory) throws IOException {
        copyDirectory(sourceDirectory, destinationDirectory, null);
    }

    public static void copyDirectory(File sourceDirectory, File destinationDirectory, FileFilter condition) throws IOException {

        // listFiles returns null for a missing or unreadable source, which fails the copy.
        File[] files = sourceDirectory.listFiles();
        if (files == null) {
            throw new IOException("Unable to list " + sourceDirectory);
        }

        for (int i = 0; i < files.length; i++) {

            // The condition is applied to directories as well. A rejected directory is skipped
            // with its whole subtree.
            if (condition != null && !condition.accept(files[i])) {
                continue;
            }

            if (files[i].isFile()) {
                copyFile(files[i], new File(destinationDirectory, files[i].getName()));
            } else if (files[i].isDirectory()) {
                File newBase = new File(destinationDirectory, files[i].getName());
                // The mkdirs result is ignored; a failure surfaces as an IOException from copyFile
                // inside.
                newBase.mkdirs();
                copyDirectory(files[i], newBase, condition);
            }
        }
    }

    /**
     * Rename from <code>oldFile</code> to <code>newFile</code> using File.renameTo(), deleting <code>newFile</code> first if
     * necessary.
     *
     * @return true - if the rename succeeded, false - if the rename failed
     */
    public static boolean forceRename(File oldFile, File newFile) {
        // The first attempt is made without deleting, so newFile is removed only when a direct
        // rename fails.
        if (oldFile.renameTo(newFile)) {
            return true;
        }

        // A missing source means the failure had nothing to do with newFile, so newFile is left
        // alone.
        if (!oldFile.exists()) {
            return false;
        }

        // A delete failure is only logged if the file still exists; the retry below decides the
        // result.
        if (!newFile.delete() && newFile.exists()) {
            DebugManager.getDefault().printWarning("forceRename failed to delete " + newFile);
        }

        if (!oldFile.renameTo(newFile)) {
            DebugManager.getDefault().printWarning("Failed to rename " + oldFile + " to " + newFile);
            return false;
        }

        return true;
    }

    /**
     * Write the new file over the old file.
     *
     * @return true on success, false otherwise
     */
    public static boolean atomicReplace(File newFile, File oldFile) {
        File tempDirectory = null;

        try {
            // Despite the name, this is an empty file beside oldFile, giving a unique name on the
            // same file system for the rename. Its own creation means forceRename has to delete it
            // first.
            tempDirectory = File.createTempFile("atomicReplace", null, oldFile.getAbsoluteFile().getParentFile());
        } catch (IOException e) {
            DebugManager.getDefault().printException("Failed to create temp directory", e);
            return false;
        }

        // If oldFile cannot be moved aside, the placeholder file is left behind.
        if (forceRename(oldFile, tempDirectory)) {
            // Between the two renames, oldFile's path is briefly missing, so other readers can see
            // it absent.
            if (newFile.renameTo(oldFile)) {
                tempDirectory.delete();
                return true;
            }

            // Tries to put the old content back after the new file failed to move in.
            if (!tempDirectory.renameTo(oldFile)) {
                DebugManager.getDefault().printError(
                    "FileOperations.atomicReplace() of " + oldFile
                        + " failed, but we could not replace old version");
            }

            return false;
        }

        // If we get here, we have failed
        return false;
    }

    /** Tell if a directory is writable or not */
    public static boolean canWriteDirectory(File directory) {
        return canWriteDirectory(directory, true);
    }


    /** Checks the system write flag on Linux; elsewhere only tries to create a temporary file */
    public static boolean canWriteDirectoryOSSpecific(File directory) {
        // The exact os.name value "Linux" turns on the system write-flag check; every other system
        // relies only on the temporary-file probe.
        if ("Linux".equals(System.getProperty("os.name"))) {
            return canWriteDirectory(directory, true);
        }

        return canWriteDirectory(directory, false);
    }

    /**
     * Tell if a directory is writable or not
     **/
    private static boolean canWriteDirectory(File directory, boolean checkSystemWriteFlag) {
        // Is it a valid input ?
        if (directory == null) {
            return false;
        }

        // Ensure system flag (if we want to check, and if the OS won't lie to us)
        boolean writable = true;
        // With the flag check off, only the probe file decides, for systems where canWrite may not
        // match real access.
        if (checkSystemWriteFlag) {
            writable = directory.canWrite();
        }

        // Verify that the directory exists
        if (writable && directory.isDirectory()) {
            // Last resort: just try to create the file !
            File f = null;
            try {
                // Actually creating a file is the final test. The probe is deleted in the finally
                // block even when true is returned.
                f = File.createTempFile("temp", null, directory);
                return f != null;
            } catch (IOException e) {
                return false;
            } finally {
                if (f != null) {
                    // clean up
                    f.delete();
                }
            }
        }

        return false;
    }

    public static void writeStringToFile(String content, File file) throws IOException {
        // Always writes ISO-8859-1, so characters outside Latin-1 are replaced. If write throws,
        // the writer is not closed.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));
        writer.write(content);
        writer.close();
    }

    /** Deletes a list of files without caring if they were really deleted or not, if we can delete them or not */
    public static void deleteFiles(List fileNameList) {
        for (Iterator itor = fileNameList.iterator(); itor.hasNext();) {
            // Elements must be path Strings; other types throw ClassCastException. Delete results
            // are ignored.
            File fileToDelete = new File((String) itor.next());
            fileToDelete.delete();
        }
    }

    /**
     * Read data from an input stream and return the result as a string using the given character set.
     *
     * @param stream
     * @param encoding
     * @return the read string
     */
    public static String readStringFromInputStream(InputStream stream, String encoding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads the stream to its end into memory; the stream is not closed.
        copy(stream, baos);

        return new String(baos.toByteArray(), encoding);
    }

    /**
     * Removes the childPath directory tree, then walks up its ancestors removing each one that has been left empty.
     * The walk stops at the first non-empty ancestor, or after parentPath itself has been removed.
     *
     * @param childPath
     *            directory to remove first; must start with parentPath
     * @param parentPath
     *            ancestor of childPath beyond which nothing is removed
     * @return true - if the removal finished normally, <br>
     *         - false if an argument is empty or not a directory, childPath does not start with parentPath,
     *         parentPath has no parent, or a removal or listing fails. <br>
     *         <b>Does not throw any exceptions</b>
     */
    public static boolean removeDirectoryAndEmptyParent(String childPath, String parentPath) {
        File parent = new File(parentPath);
        File child = new File(childPath);

        // A plain prefix check: "/data/ab" counts as under "/data/a". The paths are compared as
        // typed, without normalizing.
        if (StringCheck.isStringEmpty(childPath) || StringCheck.isStringEmpty(parentPath)

            // the child must lie under the parent
            || !(childPath.indexOf(parentPath) == 0)

            || !parent.isDirectory() || !child.isDirectory()) {
            return false;
        }

        File parentParent = parent.getParentFile();
        // The stop marker is parentPath's own parent; without one, the upward walk could not know
        // where to end.
        if (parentParent == null) { // parentPath has no parent to stop at
            return false;
        }

        // begin with the directory specified upon input and work our way up the directory hierarchy, removing each
        // directory left empty
        while (true) {
            // Removes the whole subtree the first time, then only directories already found empty.
            if (!removeDirectory(child, null)) { // remove the tree
                return false;
            }

            File childParent = child.getParentFile();

            // The loop ends here after parentPath itself is deleted. Equality uses the path
            // strings as given, so different spellings of the same directory never match.
            if (parentParent.equals(childParent)) { // parentPath itself has just been removed
                return true;
            }

            child = childParent;

            File[] dirList = child.listFiles();

            if (dirList == null) {
                return false;
            } else if (dirList.length == 0) {
                // The empty ancestor is removed in the next pass.
                continue;
            } else {
                // The first non-empty ancestor ends the walk successfully.
                break;
            }
        }

        return true;
    }

    /**
    * Read the content of the input stream & write to the destination file.
    *
    * @throws IOException
    * @throws CancellationException
    */
   public static void saveFile(File destination, InputStream is, Interruptor interruptor)
                   throws IOException, CancellationException {

       OutputStream out;

       // Opened outside the try, so a failure to open has nothing to close.
       out = new FileOutputStream(destination);

       try {
           // Uses the interruptible copy. On cancellation the partly written file stays on disk.
           copy(is, out, new byte[WRITE_FILE_BUFFER_SIZE], Long.MAX_VALUE, interruptor);

       } finally {
           out.close(); // don't close the stream 'is', that's up to the consumer of this function
       }
   }

    public static void createEmptyFileAndDirectoryStuctureIfNotExists(File file) throws IOException {
        if (!file.exists()) {
            // A bare file name has no parent, and then no directory needs creating.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result is ignored; a failure shows up in createNewFile.
                createDirectory(parent);
            }
            file.createNewFile();
        }
    }

    /**
     * Deleting a directory only works when it is empty, so a non-empty parent is kept without any
     * check here.
     */
    public static void deleteFileAndParentDirectoryIfEmpty(File file) throws IOException {
        if (file.isFile()) {
            File parent = file.getParentFile();
            file.delete();

            if (parent != null) {
                parent.delete();
            }
        }
    }

    /**
     * Check to see if a file is a compressed zip file.  A better way to do this would be
     * use util.zip.ZipInputStream, but that would require reading the first bytes out of
     * the file in another class.  We'd rather avoid the extra overhead of file IO and
     * instead use the RandomAccessFile to do a quick and dirty check for the zip magic
     * number.
     *
     * @param file -- the File to check
     * @return whether or not the file is a zip file
     */
    public static boolean isZipFile(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            // Reads the first four bytes big-endian. Files shorter than that give an EOFException
            // and are reported as not zip. Only the local file header signature is matched, so an
            // empty archive is not recognized.
            return raf.readInt() == PKZIP_MAGIC_NUMBER;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException ioe) {
            return false;
        } finally {
            // closeQuietly is given raf, which stays null if the open failed.
            IOUtils.closeQuietly(raf);
        }
    }
}
