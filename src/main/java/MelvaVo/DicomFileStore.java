/*
 * Keeps DICOM files in a two-level directory tree, base/rootName/sopUid, and turns pending files
 * into stored ones. Each path step goes through childFile, which rejects names holding a slash, a
 * backslash, . or .., so a name cannot climb out of its parent or split into several levels.
 * processPendingFiles takes a locked directory and renames each .dcm.new file to .dcm. It then
 * reads each renamed file, hands it to a callback and gathers save items and previews, and finally
 * stores all save items in one DicomStorageService call and renames the previews. Errors are
 * collected and returned instead of stopping the run.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import StringUtilities.StringStrip;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DicomFileStore {
    public static final String DICOM_EXTENSION = ".dcm"; //NON-NLS
    public static final String NEW_SUFFIX = ".new"; //NON-NLS
    /**
     * Pending files end in .dcm.new, and stripping NEW_SUFFIX yields the final .dcm name.
     */
    public static final String DICOM_NEW_EXTENSION = DICOM_EXTENSION + NEW_SUFFIX;

    private final File rootDirectory;
    private final File tempDirectory;

    /**
     * Instance paths hang under the DICOM directory that TempDirectoryManager creates here. The
     * static directoryExists methods instead read its current DICOM directory and report false
     * when it has none.
     */
    public DicomFileStore() throws IOException {
        rootDirectory = TempDirectoryManager.getInstance().createDicomDirectory();
        tempDirectory = TempDirectoryManager.getInstance().getTempDirectory();
    }

    public File getTempDirectory() {
        return tempDirectory;
    }

    public File createDirectory(String rootName, String sopUid) throws IOException {
        File seriesDirectory = resolveDirectory(rootName, sopUid);
        if (!FileOperations.createDirectory(seriesDirectory)) {
            throw new IOException("Unable to create directory: " + seriesDirectory.getAbsolutePath()); //NON-NLS
        }
        return seriesDirectory;
    }

    /**
     * The strings read at elements 425 and 426 become the first and second directory levels. A
     * value holding a path separator makes childFile throw IllegalArgumentException.
     */
    public File createDirectoryFor(DicomObject dicomObject) throws DicomException, IOException {
        String studyUid = dicomObject.getS(425);
        String seriesUid = dicomObject.getS(426);
        return createDirectory(studyUid, seriesUid);
    }

    public static boolean directoryExists(String seriesInstanceUid) {
        File storeDirectory = TempDirectoryManager.getInstance().getDicomDirectory();
        if (storeDirectory == null) {
            return false;
        }
        return (childFile(storeDirectory, seriesInstanceUid).isDirectory());
    }

    public static boolean directoryExists(String rootName, String sopUid) {
        File storeDirectory = TempDirectoryManager.getInstance().getDicomDirectory();
        if (storeDirectory == null) {
            return false;
        }
        return resolveFile(storeDirectory, rootName, sopUid).isDirectory();
    }

    public boolean hasDirectory(String rootName, String sopUid) {
        File seriesDirectory = resolveDirectory(rootName, sopUid);
        return seriesDirectory.exists() && seriesDirectory.isDirectory();
    }

    private File resolveDirectory(String rootName, String sopUid) {
        return resolveFile(rootDirectory, rootName, sopUid);
    }

    /**
     * Example: a child of "a/b" or ".." throws IllegalArgumentException, while "1.2.3" passes. A
     * null child is not rejected here; java.io.File then throws NullPointerException.
     */
    private static File childFile(File parent, String child) {
        if (child != null && (child.indexOf('/') >= 0 || child.indexOf('\\') >= 0
                || ".".equals(child) || "..".equals(child))) {
            throw new IllegalArgumentException("Invalid file name: " + child); //NON-NLS
        }
        return new File(parent, child);
    }

    public static File resolveFile(File baseDir, String rootName, String sopUid) {
        File rootDirectory = childFile(baseDir, rootName);
        return childFile(rootDirectory, sopUid);
    }

    public static File dicomFile(File directory, String sopUid) {
        return childFile(directory, sopUid + DICOM_EXTENSION);
    }

    public static File newDicomFile(File directory, String sopUid) {
        return childFile(directory, sopUid + DICOM_NEW_EXTENSION);
    }

    /**
     * true only when processPendingFiles reports no error, whether from a rename, read, callback
     * or database step. Preview failures are only logged and never count.
     */
    public static boolean isDirectoryProcessed(DirectoryLock lock, boolean overwriteExisting, DicomObjectCallback callback) {
        Throwable[] errors = processPendingFiles(lock, overwriteExisting, callback);
        if (errors.length != 0) {
            return false;
        }
        return true;
    }

    /**
     * Callback that ignores every object it receives.
     */
    public static final DicomObjectCallback noOpCallback = new DicomObjectCallback() {
        @Override
        public void accept(DicomObject dicomObject) {
        }
    };

    public static Throwable[] processPendingFiles(
            DirectoryLock lock, boolean overwriteExisting, DicomObjectCallback dicomObjectCallback) {
        File directory = lock.getDirectory();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(DICOM_NEW_EXTENSION);
            }
        };

        File[] filesToProcess = directory.listFiles(filter);
        List<Throwable> problems = new ArrayList<Throwable>();
        List<File> filesToCommit = new ArrayList<File>(filesToProcess.length);

        for (int i = 0; i < filesToProcess.length; i++) {
            File sourceFile = filesToProcess[i];
            String destinationName = StringStrip.trailing(sourceFile.getName(), NEW_SUFFIX);
            File destinationFile = new File(directory, destinationName);
            // An existing .dcm file is kept, and its pending file is left in place, unless
            // overwriteExisting is set.
            if (destinationFile.exists() && !overwriteExisting) {
                continue;
            }

            // Only renamed files go on to be read; a failed rename is recorded and that file goes
            // no further.
            if (FileOperations.forceRename(sourceFile, destinationFile)) {
                filesToCommit.add(destinationFile);
            } else {
                problems.add(new ViewerException("Unable to rename file " + sourceFile + " to " + destinationFile, (Throwable) null)); //NON-NLS
            }
        }

        // Raw lists that processFile fills: save items for the database and previews to rename
        // after storing.
        List saveItems = new ArrayList(filesToCommit.size());
        List previewsToProcess = new ArrayList(filesToCommit.size());
        for (File file : filesToCommit) {
            // A failing file adds its error and the loop moves on, so one bad file does not block
            // the others.
            Throwable error = processFile(file, dicomObjectCallback, saveItems, previewsToProcess, getDefaultTempDirectory());
            if (error != null) {
                problems.add(error);
            }
        }

        // One storage call covers every prepared item, and previews are renamed only after it
        // succeeds. A failure is logged and returned wrapped, and the files already renamed to
        // .dcm stay renamed.
        try {
            if (!saveItems.isEmpty()) {
                DicomStorageService storageService = DicomStorageService.getInstance();
                storageService.storeObjectList(saveItems, directory);
                ImsPreviewFiles.renamePreviewFiles(directory, previewsToProcess);
            }
        } catch (Throwable t) {
            String errorMessage = "Failed to update the database " + //NON-NLS
                                  "for series directory: " + directory; //NON-NLS
            DebugManager.getDefault().printException(errorMessage, t);
            problems.add(new WrappedViewerException(errorMessage, t));
        }

        return problems.toArray(new Throwable[problems.size()]);
    }

    /**
     * Returns null when the store cannot be built, and processFile then skips previews.
     */
    private static File getDefaultTempDirectory() {
        try {
            return new DicomFileStore().getTempDirectory();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Three stages with different failure handling. A read or save-item failure returns an error
     * and adds nothing. A callback failure returns an error, but the save item is already added,
     * so the file is still stored. A preview failure is only logged and null is returned, and
     * preview work starts only after the callback succeeds.
     */
    private static Throwable processFile(File fileToProcess, DicomObjectCallback dicomObjectCallback, 
            List saveItems, List previewsToProcess, File previewDirectory) {
        DicomObject dicomObject = null;

        try {
            dicomObject = readDicomObject(fileToProcess);
            saveItems.add(DicomStorageService.createSaveItem(dicomObject, fileToProcess.getParentFile()));
        } catch(Throwable t) {
            String errorMessage = "Failed to prepare the database update " + //NON-NLS
                    "for dicom file: " + fileToProcess; //NON-NLS
            DebugManager.getDefault().printException(errorMessage, t);
            return new ViewerException(errorMessage, t);
        }

        try {
            if (dicomObject != null) {
                dicomObjectCallback.accept(dicomObject);
            }
        } catch (Throwable t) {
            String errorMessage = "Error processing dicom object " + 
                    "for dicom file: " + fileToProcess;
            DebugManager.getDefault().printException(errorMessage, t);
            return new ViewerException(errorMessage, t); //NON-NLS
        }

        try {
            if (previewDirectory != null) {
                addPreview(dicomObject, previewsToProcess, previewDirectory);
            }
        } catch(Throwable t) {
            String errorMessage = "Error processing preview image " + //NON-NLS
                    "for dicom file: " + fileToProcess;
            DebugManager.getDefault().printError(errorMessage);
        }
        return null;
    }

    /**
     * Retries only FileNotFoundException, and only while the file still exists, sleeping 100 ms
     * between tries: at most 11 reads and about one second of waiting before the exception is
     * rethrown. If the file is gone, the exception is rethrown at once, and other exceptions are
     * never retried.
     */
    private static DicomObject readDicomObject(File fileToProcess) throws DicomException, IOException {
        int retryCount = 0;
        while (true) {
            try {
                return JdtUtil.readDicomObject(fileToProcess, false);
            } catch (FileNotFoundException fe) {
                if (!fileToProcess.exists()) {
                    throw fe;
                }
                if (retryCount < 10) {
                    retryCount++;
                    DebugManager.getDefault().printTrace("Failed to read " + fileToProcess.getName() + //NON-NLS
                            " (retry number " + retryCount + ") " + "Reason: " + fe.getMessage()); //NON-NLS
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                } else {
                    throw fe;
                }
            }
        }
    }

    private static void addPreview(DicomObject dicomObject, List previewsToProcess, File previewDirectory)
            throws DicomException {
        // No preview file for this object means nothing is queued.
        final File previewFile = ImsPreviewFiles.getPreviewFileForObject(dicomObject, previewDirectory);
        if (previewFile == null) {
            return;
        }

        // The UID is read before the Preview is built, so if reading it throws, previewsToProcess
        // is left unchanged.
        final String sopInstanceUidMayThrow = JdtUtil.getSopInstanceUidMayThrow(dicomObject);
        previewsToProcess.add(new ImsPreviewFiles.Preview() {

            private final String sopInstanceUid = sopInstanceUidMayThrow;
            private final File preview = previewFile;

            public String getSopInstanceUid() {
                return sopInstanceUid;
            }
            public File getPreview() {
                return preview;
            }
        });
    }
}
