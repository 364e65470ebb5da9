package com.syrobex.viewer.intelepacs;

import MelvaVo.AbstractSeriesProperties;
import MelvaVo.ConnectionType;
import MelvaVo.SeriesEntry;
import MelvaVo.SeriesLocator;
import MelvaVo.StudySet;

import DateUtilities.DateUtilities;

import com.syrobex.datamodels.CompositeDataModel;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A patient's study as a data model: its patient, study UID, accession number, date, modalities,
 * series count and description, its record row (the StudySet), the data source it is found in,
 * and its series (hidden from a study search), each a series model over this one.
 */
public class PatientStudyDataModel extends MapDataModel
{
    public static final ModelProperty HiddenSeriesProperty = new ModelProperty(List.class, "HiddenSeries", "Hidden Series");

    /**
     * What a search result row holds, study and series alike: every DICOM attribute (a series
     * header reads any of them; those the search does not give are null) and the search's own. A
     * series row is a series model over its study's (CompositeDataModel), which asks both models
     * for each property.
     */
    static final Collection PROPERTIES = new HashSet(DicomAttribute.getAllAttributes());

    /**
     * Adds the search's own properties to the DICOM ones; a new search property must be added here
     * or rows will not report it.
     */
    static
    {
        PROPERTIES.addAll(Arrays.asList(new ModelProperty[] {
            HiddenSeriesProperty, PatientSeriesDataModel.SeriesTypeProperty, PatientSeriesDataModel.HiddenSeriesLocationProperty,
            ConnectionType.RECORD_ROW, ConnectionType.STUDY_SERIES, SeriesLocator.DATA_SOURCE
        }));
    }

    public PatientStudyDataModel(StudySet study)
    {
        // No data source: this model and all its series models hold null for DATA_SOURCE.
        this(study, null);
    }

    public PatientStudyDataModel(StudySet study, SeriesLocator dataSource)
    {
        setProperty(DicomAttribute.PatientID, study.getPatientId());
        setProperty(DicomAttribute.PatientName, study.getPatientName());
        setProperty(DicomAttribute.StudyInstanceUID, study.getStudyUid());
        setProperty(DicomAttribute.AccessionNumber, study.getAttribute("AccNum"));
        setProperty(DicomAttribute.StudyDescription, study.getAttribute("StuDes"));
        setDateTime(this, DicomAttribute.StudyDate, DicomAttribute.StudyTime, (String) study.getAttribute("StuDate"));
        setProperty(DicomAttribute.PatientBirthDate, DateUtilities.getDate((String) study.getAttribute("DateOfBirth")));
        // Modalities come joined by backslashes, as in a DICOM value: "CT\MR"
        String modalities = (String) study.getAttribute("Mod");
        // Splits on a single backslash; the regex needs four in source. "CT\MR" gives [CT, MR]. A
        // missing field leaves the property null, not an empty list.
        setProperty(DicomAttribute.ModalitiesInStudy, modalities == null ? null : Arrays.asList(modalities.split("\\\\")));
        setProperty(DicomAttribute.NumberOfStudyRelatedSeries, number(study.getAttribute("Ser%")));
        setProperty(ConnectionType.RECORD_ROW, study);
        setProperty(SeriesLocator.DATA_SOURCE, dataSource);
        // Each series row wraps its own series model over this study, so a series row also sees
        // the study's fields.
        List series = new ArrayList();
        for (Iterator i = study.getSeries().iterator(); i.hasNext();)
        {
            series.add(new CompositeDataModel(new PatientSeriesDataModel((SeriesEntry) i.next(), dataSource), this));
        }
        setProperty(HiddenSeriesProperty, series);
    }

    public Collection getProperties()
    {
        return PROPERTIES;
    }

    /** A result row's number field; a blank one is none. */
    static Integer number(Object value)
    {
        // Trims before parsing: " 12 " gives 12. A non-numeric string throws
        // NumberFormatException; a value that is not a String throws ClassCastException.
        return value == null || ((String) value).trim().length() == 0 ? null : Integer.valueOf(((String) value).trim());
    }

    /**
     * Sets the date and time of a result row's date field ("yyyy/MM/dd HH:mm"); an empty or
     * unreadable field sets neither.
     */
    static void setDateTime(MapDataModel model, ModelProperty date, ModelProperty time, String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return;
        }
        try
        {
            // Date and time both come from this one parse, and neither is set unless it succeeds.
            Date parsed = AbstractSeriesProperties.parseDate(value);
            model.setProperty(date, parsed);
            model.setProperty(time, DateUtilities.getDicomTimeString(parsed));
        }
        catch (ParseException e)
        {
            // left unset, as a row without a date
        }
    }
}
