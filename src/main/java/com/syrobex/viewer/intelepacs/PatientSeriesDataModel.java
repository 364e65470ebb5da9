package com.syrobex.viewer.intelepacs;

import DataModels.PatientModels.Series;

import MelvaVo.ConnectionType;
import MelvaVo.SeriesEntry;
import MelvaVo.SeriesLocation;
import MelvaVo.SeriesLocator;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collection;

/**
 * A patient's series as a data model: its patient, series UID, modality, date, number, image
 * count, description and type, its series entry and the record row of its study, the data source it is
 * found in, and the location of a series hidden from a study search.
 */
public class PatientSeriesDataModel extends MapDataModel
{
    public static final ModelProperty HiddenSeriesLocationProperty = new ModelProperty(SeriesLocation.class, "HiddenSeriesLocation", "Hidden Series Location");
    /** The series type that the search names, the property that the patient models' series hold it under. */
    public static final ModelProperty SeriesTypeProperty = Series.Property.SeriesType;

    public PatientSeriesDataModel(SeriesEntry series, SeriesLocator dataSource)
    {
        setProperty(DicomAttribute.PatientID, series.getPatientId());
        setProperty(DicomAttribute.PatientName, series.getPatientName());
        setProperty(DicomAttribute.SeriesInstanceUID, series.getSeriesInstanceUid());
        setProperty(DicomAttribute.Modality, series.getModality());
        setProperty(DicomAttribute.SeriesDescription, series.getSeriesDescription());
        // An empty or unreadable date leaves both date and time unset rather than failing.
        PatientStudyDataModel.setDateTime(this, DicomAttribute.SeriesDate, DicomAttribute.SeriesTime, (String) series.getAttribute("SerDate"));
        // A blank number becomes null; a non-numeric one throws NumberFormatException.
        setProperty(DicomAttribute.SeriesNumber, PatientStudyDataModel.number(series.getAttribute("SerNum")));
        setProperty(DicomAttribute.NumberOfSeriesRelatedImages, PatientStudyDataModel.number(series.getAttribute("Image%")));
        setProperty(SeriesTypeProperty, series.getAttribute("SeriesType"));
        setProperty(HiddenSeriesLocationProperty, series.getSeriesLocation());
        setProperty(ConnectionType.STUDY_SERIES, series);
        // The series' own source row; the study model holds its StudySet under the same key.
        setProperty(ConnectionType.RECORD_ROW, series.getSource());
        setProperty(SeriesLocator.DATA_SOURCE, dataSource);
    }

    /**
     * Shares the study model's property set, so study and series rows offer the same properties.
     */
    public Collection getProperties()
    {
        return PatientStudyDataModel.PROPERTIES;
    }
}
