package com.syrobex.viewer.intelepacs;

import MelvaVo.SeriesEntry;
import MelvaVo.SeriesLocation;
import MelvaVo.SeriesLocator;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collection;

/**
 * A patient's series as a data model: its patient, series UID, modality and description, the data
 * source it is found in, and the location of a series hidden from a study search.
 */
public class PatientSeriesDataModel extends MapDataModel
{
    public static final ModelProperty HiddenSeriesLocationProperty = new ModelProperty(SeriesLocation.class, "HiddenSeriesLocation", "Hidden Series Location");

    private static final Collection PROPERTIES = Arrays.asList(new ModelProperty[] {
        DicomAttribute.PatientID, DicomAttribute.PatientName, DicomAttribute.SeriesInstanceUID,
        DicomAttribute.Modality, DicomAttribute.SeriesDescription, HiddenSeriesLocationProperty, SeriesLocator.DATA_SOURCE
    });

    public PatientSeriesDataModel(SeriesEntry series, SeriesLocator dataSource)
    {
        setProperty(DicomAttribute.PatientID, series.getPatientId());
        setProperty(DicomAttribute.PatientName, series.getPatientName());
        setProperty(DicomAttribute.SeriesInstanceUID, series.getSeriesInstanceUid());
        setProperty(DicomAttribute.Modality, series.getModality());
        setProperty(DicomAttribute.SeriesDescription, series.getSeriesDescription());
        setProperty(HiddenSeriesLocationProperty, series.getSeriesLocation());
        setProperty(SeriesLocator.DATA_SOURCE, dataSource);
    }

    public Collection getProperties()
    {
        return PROPERTIES;
    }
}
