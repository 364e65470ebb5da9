/*
 * Holder for a series' study UID, series UID and image count, built either from explicit values or
 * from a data model's DICOM attributes.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

public class SeriesIdentity {
    private final String studyUid;
    private final String seriesUid;
    private final Integer imageCount;

    public SeriesIdentity(String studyUid, String seriesUid, Integer imageCount) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.imageCount = imageCount;
    }

    /**
     * Each property is cast directly, so the model must hold the UIDs as String and the count as
     * Integer, or a ClassCastException is thrown.
     */
    public SeriesIdentity(DataModel model) {
        this.studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);
        this.seriesUid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
        this.imageCount = (Integer) model.getProperty(DicomAttribute.NumberOfSeriesRelatedImages);
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public Integer getImageCount() {
        return imageCount;
    }
}
