/*
 * Reads and writes the data directory, the two disk watermark fractions and an optional database
 * directory as string properties in a properties file under the application base directory. The
 * getters for the three required keys throw IllegalStateException when a key is absent, and the
 * fraction getters parse their values as doubles. validate only checks that the three keys are
 * present. isValid reads every value, checks that both fractions lie between 0 and 1, and reports
 * any failure as false.
 */
package MelvaVo;

import FileUtilities.PropertiesFile;

import com.syrobex.lib.logging.DebugManager;

import java.io.File;

public class DataDirConfig extends PropertiesFile {
    private static final String DATA_DIRECTORY_KEY = "melvavo.data_directory";
    private static final String HIGH_WATERMARK_KEY = "melvavo.disk_high_watermark_fraction";
    private static final String LOW_WATERMARK_KEY = "melvavo.disk_low_watermark_fraction";
    private static final String DATABASE_DIRECTORY_KEY = "melvavo.database_directory";


    private static final String TITLE = "MelvaVo DataDir configuration";
    private static final String FILE_NAME = "datadir.config";

    /**
     * The no-argument form uses the fixed file name in the base directory, as getConfigFile builds
     * it, with the default title.
     */
    public DataDirConfig() {
        super(getConfigFile(), TITLE);
    }

    public DataDirConfig(File configFileLocation, String title) {
        super(configFileLocation, title);
    }

    @Override
    public void validate() throws PropertiesFile.MissingPropertiesException {
        requiredKey(DATA_DIRECTORY_KEY);
        requiredKey(HIGH_WATERMARK_KEY);
        requiredKey(LOW_WATERMARK_KEY);
    }

    public boolean isValid() {
        try {
            // Each fraction is bounded at both ends, so high 0.9 with low 0.8 passes and 1.2
            // fails. A missing key throws IllegalStateException and an unparseable number throws
            // NumberFormatException; the catch below turns both into false.
            return getDataDirectory() != null && getHighWatermarkFraction() >= 0 && getHighWatermarkFraction() <= 1 && getLowWatermarkFraction() >= 0 && getLowWatermarkFraction() <= 1;
        } catch (Exception e) {
            DebugManager.getDefault().printException("Cannot validate all entries, so DataDirConfig is not valid", e);
            return false;
        }
    }

    public String getDataDirectory() {
        String prop = getProperties().getProperty(DATA_DIRECTORY_KEY);
        if (prop == null)
            throw new IllegalStateException(DATA_DIRECTORY_KEY + " does not exist");
        return prop;
    }

    public void setDataDirectory(String directory) {
        getProperties().setProperty(DATA_DIRECTORY_KEY, directory);
    }

    public double getLowWatermarkFraction() {
        String prop = getProperties().getProperty(LOW_WATERMARK_KEY);
        if (prop == null)
            throw new IllegalStateException(LOW_WATERMARK_KEY + " does not exist");
        return Double.parseDouble(prop);
    }

    public void setLowWatermarkFraction(double lowWatermark) {
        getProperties().setProperty(LOW_WATERMARK_KEY, String.valueOf(lowWatermark));
    }

    public double getHighWatermarkFraction() {
        String prop = getProperties().getProperty(HIGH_WATERMARK_KEY);
        if (prop == null)
            throw new IllegalStateException(HIGH_WATERMARK_KEY + " does not exist");
        return Double.parseDouble(prop);
    }

    public void setHighWatermarkFraction(double highWatermark) {
        getProperties().setProperty(HIGH_WATERMARK_KEY, String.valueOf(highWatermark));
    }

    /**
     * The database directory is optional, unlike the other keys: an absent key returns the
     * caller's default instead of throwing.
     */
    public String getDatabaseDirectory(String defaultDirectory) {
        String prop = getProperties().getProperty(DATABASE_DIRECTORY_KEY);
        if (prop == null)
            return defaultDirectory;
        return prop;
    }

    public void setDatabaseDirectory(String databaseDirectory) {
        getProperties().setProperty(DATABASE_DIRECTORY_KEY, databaseDirectory);
    }

    public static boolean configFileExists() {
        // Any exception while resolving the path is logged and treated as no file. A file that
        // exists but cannot be read also counts as absent.
        try {
            File file = getConfigFile();
            return file.exists() && file.canRead();
        } catch (Exception e) {
            DebugManager.getDefault().printException("Error getting the config file", e);
        }
        return false;
    }

    public static File getConfigFile() {
        return new File(AppPaths.getBaseDirectory(), FILE_NAME);
    }
}
