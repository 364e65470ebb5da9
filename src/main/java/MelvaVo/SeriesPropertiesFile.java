/*
 * A properties file named data.properties, placed in a series' output directory and tied to a
 * series instance UID, that records the DICOM directory under the DICOMDir key. validate accepts
 * any contents.
 */
package MelvaVo;

import FileUtilities.PropertiesFile;

import java.io.File;

public class SeriesPropertiesFile extends PropertiesFile {
    private static final String PROPERTIES_FILE_NAME = "data.properties";
    public static final String DICOM_DIR_KEY = "DICOMDir";

    public SeriesPropertiesFile(String outputDirectory, String seriesInstanceUid) {
        super(propertiesFileFor(outputDirectory), seriesInstanceUid);
    }

    private static File propertiesFileFor(String outputDirectory) {
        // For example, "/out/1.2.3-0" maps to "/out/1.2.3-0/data.properties".
        return new File(outputDirectory + File.separator + "data.properties");
    }

    public void setDicomDir(String currentDicomDir) {
        // setDicomDir only changes the in-memory properties. The caller must store the file
        // afterwards, as AbstractSeriesExporter does with storeNewFile.
        getProperties().setProperty(DICOM_DIR_KEY, currentDicomDir);
    }

    @Override
    public void validate() throws PropertiesFile.MissingPropertiesException {
    }
}
