package FileUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Abstract representation of a {@link Properties} file. This class gives a consistent access
 * pattern to properties files, stores the file, validates it, etc.
 *
 * This class creates an Object which maintains a direct link between the Properties and the File by making use of a
 * temporary file, which will be atomically replaced if the save was successful.
 */
public abstract class PropertiesFile {

    private final Properties mProperties = new Properties();
    private final File mFile;
    private final String mComment;

    public PropertiesFile(File file, String comment) {
        mFile = file;
        mComment = comment;
    }

    /**
     * @return the file represented by this config file. If the file is not found, then {@link #hasFile()} will be false.
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @return true if the file exists and it can be read.
     */
    public boolean hasFile() {
        // A security manager can forbid exists() or canRead(); that is logged and treated as no
        // file.
        try {
            return hasValidFile();
        } catch (SecurityException se) {
            DebugManager.getDefault().printException("Error getting the config file", se);
        }
        return false;
    }

    /**
     * Override this method to check to see if the file returned is is valid. By default, it only checks to see if the
     * file exists and that it can be read.
     * @return true if the config file exists and can be read.
     */
    public boolean hasValidFile() {
        File configFile = getFile();
        return configFile != null && configFile.exists() && configFile.canRead();
    }

    /**
     * Uses the implementation of {@link #getFile()} method to load the properties file. If the load operation is
     * successful, then {@link #validate()} will get called next.
     * @throws IOException if the underlying properties cannot be loading from the stream
     * @throws MissingPropertiesException if the properties do not satisfy the validation requirements (e.g. a required
     *                                    property is missing)
     */
    public void load() throws IOException, MissingPropertiesException {
        FileInputStream fis = new FileInputStream(getFile());
        // If the load itself throws, the stream is not closed here and the properties may hold a
        // partial read; only a validation failure clears them.
        mProperties.load(fis);
        fis.close();

        try {
            validate();
        } catch (MissingPropertiesException ex) {
            // Clearing on validation failure means callers never see a half-valid set;
            // getProperties() then returns no keys.
            mProperties.clear();
            throw ex;
        }
    }

    /**
     * Use this method to store a NEW file. The file is created first if it doesn't exist yet.
     * @throws java.io.IOException if properties couldn't be written
     * @see #store()
     */
    public void storeNewFile() throws IOException {
        File configFile = getFile();
        // createNewFile result is ignored; store() below writes through a temp file either way.
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        store(configFile);
    }

    /**
     * Use this method to store an EXISTING file.
     * @throws java.io.IOException if properties couldn't be written
     * @throws java.io.FileNotFoundException if the file doesn't exist
     * @see #storeNewFile()
     */
    public void store() throws IOException {
        File configFile = getFile();
        if (configFile.exists()) {
            store(configFile);
        } else {
            // store() refuses to create files so a wrong path is reported instead of silently
            // producing a new file.
            throw new FileNotFoundException("Not allowed to create new properties file");
        }
    }

    public abstract void validate() throws MissingPropertiesException;

    /**
     * Return the {@link java.util.Properties} object that is encapsulated in this object.
     * The properties are loaded directly from the file. Any changes done to this Properties will not be saved to file
     * until {@link #store()} is called. If the properties were not loaded, then it will contain no keys.
     *
     * @return the {@link Properties} object with which this object is typed.
     * @see #load()
     */
    public Properties getProperties() {
        return mProperties;
    }

    /**
     * Checks presence only; a key present with an empty value passes.
     */
    public void requiredKey(String key) throws MissingPropertiesException {
        if (!mProperties.containsKey(key)) {
            throw new MissingPropertiesException(key);
        }
    }

    public void requiredKeys(String... keys) throws MissingPropertiesException {
        for (String key : keys) {
            requiredKey(key);
        }
    }

    private void store(File toFile) throws IOException {
        // The temp file is created beside the target so the replace stays on one file system;
        // getAbsoluteFile() keeps a bare relative name from giving a null parent.
        File tempFile = File.createTempFile("tempProperties", null, toFile.getAbsoluteFile().getParentFile());
        try {
            FileOutputStream fos = new FileOutputStream(tempFile);
            mProperties.store(fos, mComment);
            fos.close();
            // The target is only touched by the atomic replace, so a failed write leaves the old
            // file intact.
            if (!FileOperations.atomicReplace(tempFile, toFile)) {
                throw new IOException("Failed to update properties file [" + toFile + "]");
            }
        } finally {
            // Runs on every path; after a successful replace the temp file is normally gone
            // already and the delete just returns false.
            tempFile.delete();
        }
    }

    /**
     * Thrown when a required key is missing from the properties.
     */
    public static class MissingPropertiesException extends Exception {

        public MissingPropertiesException(String missingKey) {
            super(missingKey);
        }
    }
}
