package com.syrobex.viewer.intelepacs;

import MelvaVo.SeriesLocator;
import MelvaVo.StudySet;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A patient's study as a data model: its patient, study UID, accession number and description,
 * the data source it is found in, and its series entries (hidden from a study search).
 */
public class PatientStudyDataModel extends MapDataModel
{
    public static final ModelProperty HiddenSeriesProperty = new ModelProperty(List.class, "HiddenSeries", "Hidden Series");

    private static final Collection PROPERTIES = Arrays.asList(new ModelProperty[] {
        DicomAttribute.PatientID, DicomAttribute.PatientName, DicomAttribute.StudyInstanceUID,
        DicomAttribute.AccessionNumber, DicomAttribute.StudyDescription, HiddenSeriesProperty, SeriesLocator.DATA_SOURCE
    });

    public PatientStudyDataModel(StudySet study)
    {
        setProperty(DicomAttribute.PatientID, study.getPatientId());
        setProperty(DicomAttribute.PatientName, study.getPatientName());
        setProperty(DicomAttribute.StudyInstanceUID, study.getStudyUid());
        setProperty(DicomAttribute.AccessionNumber, study.getAttribute("AccNum"));
        setProperty(DicomAttribute.StudyDescription, study.getAttribute("StuDes"));
        setProperty(HiddenSeriesProperty, study.getSeries());
    }

    public PatientStudyDataModel(StudySet study, SeriesLocator dataSource)
    {
        this(study);
        setProperty(SeriesLocator.DATA_SOURCE, dataSource);
    }

    public Collection getProperties()
    {
        return PROPERTIES;
    }
}
