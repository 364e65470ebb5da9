package FileUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListFiles {

    /**
     * Recursive listing that returns files only. Missing, unreadable or empty directories
     * contribute nothing. A directory linked into itself through a symbolic link would recurse
     * without end.
     */
    public static List getAllFiles(File directory) {

        File[] files = directory.listFiles();

        if (files == null || files.length < 1) {
            // The empty list returned here is immutable; callers must not add to it.
            return Collections.emptyList();
        }

        // Only the top level is sized; recursive additions can still grow the list.
        List allFiles = new ArrayList(files.length); // make just enough space to avoid every expanding

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                allFiles.addAll(getAllFiles(files[i]));
            } else {
                allFiles.add(files[i]);
            }
        }
        return allFiles;
    }

    /**
     * Return all the files in the source directory tree.
     *
     * @param sourceDirectory
     *            A source directory
     * @param condition
     *            FileFilter object that directs which files should be selected (if the result of accept(File) is true,
     *            then the file is included)
     */
    public static List listAllFiles(File sourceDirectory, FileFilter condition) {

        // Returns absolute path Strings, not File objects. A directory the condition rejects is
        // not descended into.
        List files = new ArrayList();

        // A null listing for a missing or unreadable directory contributes nothing.
        File[] fileList = sourceDirectory.listFiles();
        if (fileList == null) {
            return files;
        }

        for (int i = 0; i < fileList.length; i++) {
            if (condition == null || condition.accept(fileList[i])) {
                if (fileList[i].isFile()) {
                    files.add(fileList[i].getAbsolutePath());

                } else if (fileList[i].isDirectory()) {
                    files.addAll(listAllFiles(fileList[i], condition));
                }
            }
        }
        return files;
    }

    /* This is a convenience function */
    public static File[] listFiles(File[] sourceDirectories, FilenameFilter filter) {

        List files = new ArrayList();

        for (int i = 0; i < sourceDirectories.length; i++) {

            // Directories that cannot be listed are skipped silently; results keep the order of
            // sourceDirectories.
            File matpFiles[] = sourceDirectories[i].listFiles(filter);
            if (matpFiles != null) {
                files.addAll(Arrays.asList(matpFiles));
            }
        }

        return (File[]) files.toArray(new File[files.size()]);
    }

    public static File[] listFiles(File[] sourceDirectories, FileFilter condition) {

        List files = new ArrayList();

        for (int i = 0; i < sourceDirectories.length; i++) {
            File matpFiles[] = sourceDirectories[i].listFiles(condition);
            if (matpFiles != null) {
                files.addAll(Arrays.asList(matpFiles));
            }
        }

        return (File[]) files.toArray(new File[files.size()]);
    }

    /**
     * Filter a directory based on file extension
     *
     * @param directory
     * @param fileExtension
     * @return A List of matched names
     */
    public static List filterByExtension(File directory, String fileExtension) {
        List list = new ArrayList();

        FileFilter filter = createFileFilterByExtension(fileExtension);
        // Null for a missing directory contributes nothing.
        File[] files = directory.listFiles(filter);
        if (files == null) {
            return list;
        }
        for (File file : files) {
            list.add(file);
        }

        return list;
    }

    public static FileFilter createFileFilterByExtension(String fileExtension) {
        // The extension is inserted into the regex as is, so characters like "." or "+" keep their
        // regex meaning. Example: "txt" gives ".*\.txt$", matched without regard to case.
        String regExForFileExtension = ".*\\." + fileExtension + "$";
        return createFileFilter(regExForFileExtension);
    }

    // disallow instantiation
    private ListFiles() {
    }

    /**
     * Creates a FileFilter from a string regular expression case insensitive
     *
     * @param regEx
     *            String regular expression
     * @return FileFilter object that if "accept(File) is true, then the file is included)
     */
    public static FileFilter createFileFilter(final String regEx) {

        final Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        return new FileFilter() {

            @Override
            public boolean accept(File file) {
                Matcher matcher = pattern.matcher(file.getName());
                // Directories never match, even when their names do.
                return file.isFile() && matcher.matches();

            }
        };
    }

    /**
     * Creates FileFilter from a string regular expression
     *
     * @param matchRegEx
     *            String regular expression
     * @return FileFilter object that if "accept(File) is true, then the file is included)
     */
    public static FileFilter createDirectoryFilter(final String matchRegEx) {

        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Case-sensitive matching against the whole name, unlike createFileFilter.
                return file.isDirectory() && file.getName().matches(matchRegEx);
            }
        };
    }

    /**
     * Lists files in a directory which match a <code>matchRegEx</code> regular expression, sorted by last
     * modification date.
     *
     * @param baseDirectory
     *            the absolute path name of the directory where the files are searched.
     * @param matchRegEx
     *            a regular expression that must be satisfied.
     * @param ascending
     *            true for ascending order, false for descending order
     * @return an array of the matching File objects, sorted by date. The array will be of length zero if no files
     *         match.
     */
    public static File[] listDateSortedFiles(File baseDirectory, String matchRegEx, boolean ascending) {
        return listDateSortedFiles(baseDirectory, createFileFilter(matchRegEx), ascending);
    }

    /**
     * Lists files in a directory which are accepted by <code>condition</code>, sorted by last modification date.
     *
     * @param baseDirectory
     *            the absolute path name of the directory where the files are searched.
     * @param condition
     *            the filter that must be satisfied.
     * @param ascending
     *            true for ascending order, false for descending order
     * @return an array of the accepted File objects, sorted by date. The array will be of length zero if no files
     *         are accepted.
     */
    public static File[] listDateSortedFiles(File baseDirectory, FileFilter condition, final boolean ascending) {

        // at this point we have a result set of all the accepted entries in baseDirectory:
        File[] existingDirectories = ListFiles.listFiles(new File[] { baseDirectory }, condition);

        // Example: ascending=false turns a result of 1 into -1, so the newest comes first. Ties
        // keep listing order, because the sort is stable.
        final int reverse = (ascending ? 1 : -1); // Alter sort order
        Arrays.sort(
            existingDirectories,
            new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {

                    File f1 = (File) o1;
                    File f2 = (File) o2;

                    Long r1 = new Long(f1.lastModified());
                    Long r2 = new Long(f2.lastModified());
                    return reverse * r1.compareTo(r2);
                }
            });
        return existingDirectories;
    }


    /**
     * Remove oldest files from a directory Keeps the most recent <code>keepNumberOfFiles<code>
     *
     * @param baseDirectory
     *            the absolute path name of the directory where the directories are searched.
     * @param matchRegEx
     *            a regular expression as defined by String.matches() method (ala. Perl).
     * @param keepNumberOfFiles
     *            number of newest files to keep
     */
    public static void cleanUpOldFiles(File baseDirectory, String matchRegEx, int keepNumberOfFiles) {
        // Sorted oldest first, so the first length minus keep entries are the oldest. A keep count
        // at or above the length deletes nothing. A negative keep count deletes everything.
        File[] existingFiles = listDateSortedFiles(baseDirectory, matchRegEx, true);
        // Deletes all but the most recent keepNumberOfFiles files
        int deleteNumberOfFiles = existingFiles.length - keepNumberOfFiles;
        for (int i = 0; i < deleteNumberOfFiles; i++) {
            existingFiles[i].delete();
        }
    }

    /**
     * Remove oldest directories from a directory. Keeps the most recent <code>keepNumberOfFiles<code>
     *
     * @param baseDirectory
     *            the absolute path name of the directory where the directories are searched.
     * @param matchRegEx
     *            a regular expression as defined by String.matches() method (ala. Perl).
     * @param keepNumberOfFiles
     *            number of newest directories to keep
     */
    public static void cleanUpOldDirectories(File baseDirectory, String matchRegEx, int keepNumberOfFiles) {
        File[] existingFiles = listDateSortedFiles(baseDirectory, createDirectoryFilter(matchRegEx), true);
        // Deletes all but the most recent keepNumberOfFiles files
        int deleteNumberOfFiles = ((existingFiles != null) ? existingFiles.length - keepNumberOfFiles : 0);
        for (int i = 0; i < deleteNumberOfFiles; i++) {
            // Whole trees are removed, and failures are ignored.
            FileOperations.removeDirectory(existingFiles[i]);
        }
    }

    /**
     * Finds the most recent files
     *
     * @param baseDirectory
     *            the directory to search
     * @param matchRegEx
     *            the regex pattern the file names are matched against
     * @param maxNumberOfFiles
     *            the "top" number of files to return
     * @return a list of the most recent matching files, newest first
     */
    public static List findMostRecentFiles(File baseDirectory, String matchRegEx, int maxNumberOfFiles) {
        File[] existingFiles = listDateSortedFiles(baseDirectory, matchRegEx, false);

        // A negative max makes copyOf throw NegativeArraySizeException.
        if (existingFiles.length > maxNumberOfFiles) {
            DebugManager.getDefault().printTrace(
                "ListFiles: findMostRecentFiles() found more files than the max number of files to return, file list has been truncated:");

            for (int i = maxNumberOfFiles; i < existingFiles.length; i++) {
                DebugManager.getDefault().printTrace(
                    "   Skipping: " + existingFiles[i].getAbsolutePath());
            }

            // The list is fixed-size, like the one from the else branch.
            List subList = Arrays.asList(Arrays.copyOf(existingFiles, maxNumberOfFiles));
            return subList;
        } else {
            return Arrays.asList(existingFiles);
        }
    }

}
