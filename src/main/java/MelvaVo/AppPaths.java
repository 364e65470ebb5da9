package MelvaVo;

import FileUtilities.DirectoryLock;
import FileUtilities.FileOperations;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Where the program's own files lie: the installation (the program runs on the JRE it ships, so
 * the installation is the parent of java.home), and the per-user program directory that holds the
 * data directory setting, the database, the workstation configuration, the licence and the logs.
 */
public final class AppPaths {

    private static final String BASE_DIRECTORY_NAME = "MelvaVo";

    /** The stored DICOM files of a series directory. */
    public static final FilenameFilter DICOM_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // This is a plain, case-sensitive suffix match. A ".dcm.new" name does not end in
            // ".dcm", so this filter and NEW_FILTER never accept the same name.
            return name.endsWith(".dcm");
        }
    };

    /** The files of a series directory still pending, written as .dcm.new. */
    public static final FilenameFilter NEW_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".dcm.new");
        }
    };

    private AppPaths() {
    }

    public static File getInstallDirectory() {
        // The JRE must lie directly under the installation; for example, java.home /opt/app/jre
        // gives /opt/app.
        return new File(System.getProperty("java.home")).getParentFile();
    }

    public static File getBinDirectory() {
        return new File(getInstallDirectory(), "bin");
    }

    /**
     * The code base: the folder that holds the jar (or class folder) the viewer's classes are
     * loaded from, where Viewer.jar lies (OfflineLocation.getViewerJarUrl).
     */
    public static File getViewerJarFile() {
        try {
            // toURI decodes escapes such as %20 that the location URL keeps, so paths with spaces
            // resolve to a real file.
            return new File(AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            // A location that is not a valid URI has no file to return, so the error is raised
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The user's home directory. */
    public static File getUserDirectory() {
        return new File(System.getProperty("user.home"));
    }

    /** The per-user program directory. */
    public static File getBaseDirectory() {
        // Every per-user directory below derives from this one, so changing it moves the
        // configuration, the database and the logs together.
        return new File(getUserDirectory(), BASE_DIRECTORY_NAME);
    }

    public static File getDirectory() {
        return getBaseDirectory();
    }

    public static File getConfigDirectory() {
        return getBaseDirectory();
    }

    public static File getLogDirectory() {
        return new File(getBaseDirectory(), "logs");
    }

    public static File getDicomScpLogDirectory() {
        return getLogDirectory();
    }

    /** The JVM writes its crash logs into the working directory. */
    public static File getCrashLogDirectory() {
        // user.dir is read on each call.
        return new File(System.getProperty("user.dir"));
    }

    /**
     * Stores the histogram percentile values in the object's private percentile elements, each
     * value at the index of its percentile level, as DicomSeriesHeader reads them back.
     */
    public static void applyPercentiles(DicomObject dicomObject, List values, List levels) throws DicomException {
        PrivateElement element = new PrivateElement(JdtUtil.getTransferSyntax(dicomObject), 0);
        // values and levels are taken in pairs by index. levels must be at least as long as
        // values, and extra levels are ignored. Any Number fits, since each element is converted.
        for (int i = 0; i < values.size(); i++) {
            // A level and its value go to the same index, so levels [1, 99] with values [-100.0,
            // 900.0] put 1 and -100.0 at index 0.
            element.setImsHistogramPercentiles(dicomObject, ((Number) levels.get(i)).intValue(), i);
            element.setImsHistogramPercentileValues(dicomObject, ((Number) values.get(i)).doubleValue(), i);
        }
    }

    /**
     * The event that a stored object's SOP instance was added: message = SOP instance UID, value =
     * the series UID given, label = study UID, key = patient ID, text = accession number.
     */
    public static MessageException createAddEvent(DicomObject object, String seriesUid) throws DicomException {
        MessageException event = new MessageException(seriesUid);
        event.setMessage(object.getS(63));
        event.setValue(seriesUid);
        event.setLabel(object.getS(425));
        event.setKey(object.getS(148));
        event.setText(object.getS(77));
        return event;
    }

    /**
     * Deletes the cached copy of a series, its database entries and its directory, unless another
     * holds the lock on the series directory: then nothing is deleted and the result is false.
     */
    public static boolean isLocked(String studyUid, String seriesUid) throws IOException {
        File storeDirectory = TempDirectoryManager.getInstance().getDicomDirectory();
        // With no store directory, or no directory for this series, the database entries are still
        // removed, but nothing on disk is locked or deleted.
        File directory = storeDirectory == null ? null : DicomFileStore.resolveFile(storeDirectory, studyUid, seriesUid);
        DirectoryLock lock = null;
        if (directory != null && directory.isDirectory()) {
            lock = DirectoryLock.tryLock(directory, "AppPaths.isLocked");
            if (lock == null) {
                // When the directory is locked by another, nothing is removed, including the
                // database entries.
                return false;
            }
        }
        try {
            DicomStorageService.getInstance().removeSeries(seriesUid);
        } finally {
            // The directory is deleted only when it was locked here. That happens after the
            // release, even if removeSeries throws.
            if (lock != null) {
                lock.release();
                FileOperations.removeDirectory(directory);
            }
        }
        // The result is also true when there was no directory to delete.
        return true;
    }
}
