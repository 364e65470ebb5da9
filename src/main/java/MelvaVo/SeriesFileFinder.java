package MelvaVo;

import com.syrobex.lib.dicomtools.Uid;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class SeriesFileFinder {
    private static final String DICOM_EXTENSION = ".dcm";
    private static final FilenameFilter DICOM_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // indexOf finds the first ".dcm", so "1.2.3.dcm" is checked as "1.2.3" and "a.dcm.dcm"
            // as "a".
            return name.endsWith(DICOM_EXTENSION) &&
                    Uid.verifyUid(name.substring(0, name.indexOf(DICOM_EXTENSION)));
        }
    };

    /**
     * Returns a list of DICOM files found in the series directory associated with the given series UID.
     *
     * @param seriesUid the UID of the series whose DICOM files are of interest.
     * @return a list of DICOM files found in the series directory associated with the given
     * series UID.
     */
    public static List listSeriesFiles(String seriesUid) {
        StudySearcher searcher = new StudySearcher();
        File seriesDirectory = searcher.findFile(seriesUid);

        // A series UID with no existing directory is rejected rather than returning an empty list.
        if (seriesDirectory == null || !seriesDirectory.exists()) {
            throw new IllegalArgumentException("No series directory found for " + seriesUid);
        }

        return Arrays.asList(seriesDirectory.listFiles(DICOM_FILTER));
    }
}
