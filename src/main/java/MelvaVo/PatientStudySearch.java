/*
 * Builds study and hidden-series searches over a directory. The factories created here call back
 * into readPatientStudies, which wraps each study listed in the directory's DICOMDIR as a
 * PatientStudyDataModel, and into getHiddenSeries, which flattens those models' hidden series into
 * one list.
 */
package MelvaVo;

import DataModels.SearchFramework.SearchFactory;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.dicomtools.DicomDir;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class PatientStudySearch {

    public static SearchFactory createStudySearchFactory(File directory) {
        return new StudySearchFactory(directory);
    }

    public static SearchFactory createSeriesSearchFactory(File directory) {
        return new HiddenSeriesSearchFactory(directory);
    }

    private static List loadPatientStudies(File directory) throws IOException, DicomException {
        DicomDir dicomDir = DicomDir.readDicomDir(directory);
        List studies = DicomDirStudies.listStudies(dicomDir);
        // Each listed element is cast to StudySet, giving one model per study in list order.
        return CollectionUtilities.collect(studies, new Transformer() {
            public Object transform(Object study) {
                return new PatientStudyDataModel(((StudySet) study));
            }
        });
    }

    private static List collectHiddenSeries(List studies) {
        List hiddenSeries = new ArrayList();
        for (Iterator it = studies.iterator(); it.hasNext();) {
            DataModel study = (DataModel) it.next();
            // Each study must carry a list under this property, since addAll on a null list throws
            // NullPointerException. Series are appended study by study, so a study with no hidden
            // series contributes nothing.
            List series = (List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty);
            hiddenSeries.addAll(series);
        }
        return hiddenSeries;
    }

    public static List readPatientStudies(File directory) throws IOException, DicomException {
        return PatientStudySearch.loadPatientStudies(directory);
    }

    public static List getHiddenSeries(List studies) {
        return PatientStudySearch.collectHiddenSeries(studies);
    }
}
