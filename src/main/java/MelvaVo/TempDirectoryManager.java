package MelvaVo;

import FileUtilities.FileOperations;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.SystemUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Handles temp directories for IV. Singleton.
 */
public class TempDirectoryManager {
    public static final String TEMP_DIR_NAME = "MelvaVoTemp";
    public static final String DICOM_DIR_NAME = "MelvaVoDicom";
    public static final String DICOM_SPOOL_DIR_NAME = "MelvaVoDicomSpool";

    /**
     * Created eagerly and the constructor is private, so this is the only instance and all callers
     * share its state.
     */
    private static TempDirectoryManager instance = new TempDirectoryManager();
    private File dataDir = null;
    private boolean fullAccess = false;

    // used to determine if a temp directory has been created, or we have finished destroying
    private TempDirState state = TempDirState.UNSET;

    private File tempDir = null;

    // Any old directories we need to cleanup later.
    private Set staleDirs = new HashSet();

    public static TempDirectoryManager getInstance() {
        return instance;
    }

    private TempDirectoryManager() {
    }

    public boolean isFullAccess() {
        return fullAccess;
    }

    public void setFullAccess(boolean fullAccess) {
        this.fullAccess = fullAccess;
    }

    public void grantAccess() {
        // only grant the access if the config exists and the base directory is NOT the OS Temp directory
        if ((DataDirConfig.configFileExists()) && (!isSystemTempDir())) {
            SystemUtilities.grantFullAccess(getBaseDirectory());
        }
    }

    /**
     * Gets the current temp directory, creating it if needed. Must not have been destroyed.
     * @throws IOException Problem creating temp dir.
     * @throws IllegalStateException if the temp dir has been destroyed.
     */
    public synchronized File getTempDirectory() throws IOException {
        // States move UNSET to CREATED on first use. DESTROYED is reached only through
        // destroyTempDirectory(true), and only setBaseDirectory resets it to UNSET.
        if (state == TempDirState.CREATED) {
            return tempDir;
        } else if (state == TempDirState.DESTROYED) {
            throw new IllegalStateException("Temporary directory has been destroyed.");
        } else {
            assert state == TempDirState.UNSET;
            // The state is set only after creation succeeds, so a failed attempt stays UNSET and
            // the next call tries again.
            tempDir = createTempDirectory(getUserTempDirName());
            state = TempDirState.CREATED;
            return tempDir;
        }
    }

    /** Creates the dicom directory.
     *
     * @throws IOException Could not create directory
     */
    public synchronized File createDicomDirectory() throws IOException {
        return FileOperations.createDirectoryMayThrow(getDicomDirectory());
    }

    /** Returns the dicom directory */
    public synchronized File getDicomDirectory() {
        return new File(getBaseDirectory(), DICOM_DIR_NAME);
    }

    /** Ensures that the Dicom Spool directory exists */
    public synchronized File ensureDicomSpoolDirectory() throws IOException {
        File dicomSpool = getSpoolDirectory();
        if (!dicomSpool.isDirectory()) {
            if (!dicomSpool.mkdirs()) {
                throw new IOException("Cannot create DICOM spool directory \"" + dicomSpool + "\"");
            }
        }
        return dicomSpool;
    }

    private File getSpoolDirectory() {
        return new File(getBaseDirectory(), DICOM_SPOOL_DIR_NAME);
    }

    /** Create or get a temporary directory with a particular name, creating
     *  it as a subdirectory of the current temporary directory.
     *
     * @param dirName Name of the temporary directory.
     * @return Valid temp directory object if successful.
     * @throws IOException If desired temp dir is not a directory and cannot be created.
     */
    public File getNamedTempDirectory(String dirName) throws IOException {
        // Throws IllegalStateException after a permanent destroy. The mkdirs here runs outside the
        // lock.
        File tempDir = getTempDirectory();
        File dir = new File(tempDir, dirName);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                throw new IOException("Cannot create temporary directory \"" + dir + "\"");
            }
        }
        return dir;
    }

    /** if directory exists, it is deleted.
     *  Then an empty directory is recreated
     */
    public File createCleanDirectory(String directoryName, String uniqueId) throws IOException {
        // getInstance() is this same object.
        File dir = getInstance().getNamedTempDirectory(directoryName);
        File uniqueDir = new File(dir, uniqueId);

        //delete the directory if it already exists
        if (uniqueDir.isDirectory()) {
            if (!FileOperations.removeDirectory(uniqueDir)) {
                throw new IOException("Failed to remove temp directory " + uniqueDir);
            }
        }
        // If uniqueDir exists as a plain file, isDirectory() is false and mkdirs fails, so this
        // throws rather than replacing the file.
        if (!uniqueDir.mkdirs()) {
            throw new IOException("Failed to create temp directory " + uniqueDir);
        }
        return uniqueDir;
    }

    /**Destroy the temporary directory files for the current viewer.
     */
    public void destroyTempDirectory(boolean destroyPermanently) {
        Set dirsToRemove;

        synchronized (this) {
            if (state == TempDirState.DESTROYED) {
                return;
            }

            // make sure that the temp directory is created.
            if (state == TempDirState.UNSET) {
                // Forces the directory to be resolved so that one left under the base by an
                // earlier run is removed too. On IOException tempDir stays null and only the stale
                // directories are removed.
                try {
                    getTempDirectory();
                }
                catch (IOException e) {
                }
            }

            // Without a permanent destroy, the next getTempDirectory creates a fresh directory.
            if (destroyPermanently) {
                state = TempDirState.DESTROYED;
            }
            else {
                state = TempDirState.UNSET;
            }

            // The set is swapped out under the lock and deleted after it is released, so slow file
            // removal does not block other callers.
            dirsToRemove = staleDirs;

            if (tempDir != null) {
                dirsToRemove.add(tempDir);
            }

            tempDir = null;
            staleDirs = new HashSet();
        }

        FileOperations.removeDirectories((File[])dirsToRemove.toArray(new File[0]));
    }

    /** Tests whether the directory is a usable directory for a data directory.
     *
     *  That is, the directory must exist, and I must be able to read and write to it.
     *
     */
    public static boolean isUsableDirectory(File dir) {

        return dir.exists() &&
               dir.isDirectory() &&
               dir.canRead() &&
               FileOperations.canWriteDirectoryOSSpecific(dir);
    }

    /** Sets the base directory used for storing viewer temporary files.
     *
     *  If this method is set to null, it means that the earlier base directory should
     *  be replaced with the system temporary directory
     * @throws IOException If the directory is not a directory or cannot be written to.
     */
    public synchronized void setBaseDirectory(File dir) throws IOException {
        if (dir != null) {
            if (! dir.isDirectory()) {
                throw new IOException( dir + " is not a directory");
            }

            if (! FileOperations.canWriteDirectoryOSSpecific(dir)) {
                throw new IOException("Cannot write to " + dir);
            }
        }

        // The old directory is not deleted now. It is queued and removed at the next
        // destroyTempDirectory.
        if (state == TempDirState.CREATED && tempDir != null) {
            staleDirs.add(tempDir);
        }

        // Also clears a DESTROYED state. The next getTempDirectory creates the directory under the
        // new base.
        tempDir = null;
        state = TempDirState.UNSET;

        dataDir = dir;
    }

    /** Sets the base directory used for storing viewer temporary files.
     *
     */
    public void setBaseDirectory(String dirName) {
        File file = null;
        // A blank name, or a path that is missing, unreadable or unwritable, becomes null, which
        // selects the system temp directory.
        if (! StringCheck.isStringBlank(dirName)) {
            file = new File(dirName);

            if (!isUsableDirectory(file)) {
                file = null;
            }
        }
        try {
            setBaseDirectory(file);
        } catch (IOException e) {
            DebugManager.getDefault().printException("Failed to set base viewer DataDir to [" + dirName + "]: " + e, e);

            // Falls back to the system temp directory. With null the directory checks above are
            // skipped.
            try {
                setBaseDirectory((File) null);
            } catch (IOException fallbackFailure) {
                DebugManager.getDefault().printException("Failed to set base viewer DataDir to system temp dir: " + e, e);
            }
        }
    }

    /**
     * Checks whether the system temp dir is in use as the base directory.
     * @return boolean
     */
    public boolean isSystemTempDir() {
        // Also true when no data dir is set. File.equals compares path names, so a differently
        // spelled path to the same place gives false.
        return getBaseDirectory().equals(FileOperations.getSystemTempDir());
    }

    /**
     * Gets the base directory for storing viewer temporary files.
     */
    public synchronized File getBaseDirectory() {
        if (dataDir == null) {
            return FileOperations.getSystemTempDir();
        }
        return dataDir;
    }
    
    private String getUserTempDirName() {
        // include the username in the temp directory name so that we don't share the same directory between users
        final String userName = System.getProperty("user.name");
        // With no user name, every user shares the plain "MelvaVoTemp" directory.
        if ( StringCheck.isStringBlank( userName ) ) {            
            return TEMP_DIR_NAME;
        }
        else {
            return TEMP_DIR_NAME + "-" + userName;
        }
    }

    /** Creates a temp directory with the given name underneath the current base directory.
     *
     *  @throws IOException Failure creating the directory, or a security problem
     */
    private File createTempDirectory(String useTempDirName) throws IOException {
        try {
            File base = getBaseDirectory();
            File dir = new File(base, useTempDirName);
            if (!dir.isDirectory()) {
                if (!dir.mkdirs()) {
                    throw new IOException("Cannot create temporary directory \"" + dir + "\"");
                }
            }
            return dir;
        }
        catch (SecurityException e) {
            // Callers only need to handle IOException. The stack trace is copied, but the
            // SecurityException is not attached as the cause.
            IOException ioe = new IOException("Cannot generate a temporary directory name.");
            ioe.setStackTrace( e.getStackTrace() );
            throw ioe;
        }
    }
}
