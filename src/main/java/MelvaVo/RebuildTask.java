package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the local database from a cache directory in the background: every stored DICOM file
 * under it is read and saved again, with the cache directory as the root of the relative paths.
 * Once finished, the result is the text the storage preferences show.
 */
public class RebuildTask extends Thread {
    private final File cacheRoot;
    /**
     * Both fields are volatile because the rebuild thread writes them and other threads read them.
     */
    private volatile boolean finished;
    private volatile String result;

    public RebuildTask(File cacheRoot) {
        super("Local database rebuild");
        this.cacheRoot = cacheRoot;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            List files = new ArrayList();
            collectFiles(cacheRoot, files);
            // An empty or unreadable tree ends with a message, and storeFiles is not called.
            if (files.isEmpty()) {
                result = "No DICOM files found in " + cacheRoot;
            } else if (DicomStorageService.getInstance().storeFiles(files, cacheRoot)) {
                result = "Local database rebuilt from " + files.size() + " files";
            } else {
                result = "Unable to rebuild the local database from " + cacheRoot;
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught. On an Error, the finally block still sets
            // finished, but result stays null.
            DebugManager.getDefault().printException("Unable to rebuild local database", e);
            result = "Unable to rebuild the local database: " + e.getMessage();
        } finally {
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Null until finished, and still null if run ended with an Error.
     */
    public String getResult() {
        return result;
    }

    private static void collectFiles(File directory, List files) {
        File[] children = directory.listFiles();
        // listFiles gives null for an unreadable directory or a non-directory, which then adds
        // nothing.
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            // Directories are always descended, whatever their name; only files are checked
            // against DICOM_FILTER.
            if (children[i].isDirectory()) {
                collectFiles(children[i], files);
            } else if (AppPaths.DICOM_FILTER.accept(directory, children[i].getName())) {
                files.add(children[i]);
            }
        }
    }
}
