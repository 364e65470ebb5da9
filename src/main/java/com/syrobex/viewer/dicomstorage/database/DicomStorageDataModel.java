/*
 * Adapts a string-keyed map of stored DICOM fields to the ModelProperty interface. Writes store a
 * value under the property's name. Reads of the percentiles property and six multi-valued DICOM
 * attributes instead gather several separately stored map entries into a list. Other reads look up
 * the property's name and coerce the raw value toward the property's declared value class.
 * PROPERTIES is the fixed set this model reports from getProperties.
 */
package com.syrobex.viewer.dicomstorage.database;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.ObservableDataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DicomStorageDataModel extends ObservableDataModel {

    /**
     * Extra properties beyond the standard DICOM attributes, each stored in the map under its own
     * name.
     */
    public static final ModelProperty SOURCE_AE_TITLE = new ModelProperty(String.class, "SourceAETitle",
            "Source Application Entity Title");

    public static final ModelProperty PERCENTILES = new ModelProperty(List.class, "Percentiles", "Percentiles");

    public static final ModelProperty LAST_INSTANCE_RECEIVE_DATE = new ModelProperty(Date.class,
            "LastInstanceReceiveDate", "Last Instance Receive Date");

    public static final ModelProperty SPECIAL_ELEMENTS = new ModelProperty(Integer.class, "SpecialElements",
            "Special Elements");

    /**
     * The order here is the order getProperties reports. The list is unmodifiable, so callers
     * cannot alter this shared constant.
     */
    public static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] {
            DicomAttribute.PatientID, DicomAttribute.PatientName, DicomAttribute.PatientBirthDate,
            DicomAttribute.PatientBirthTime, DicomAttribute.PatientSex, DicomAttribute.PatientAge,
            DicomAttribute.StudyDate, DicomAttribute.StudyTime, DicomAttribute.AccessionNumber,
            DicomAttribute.StudyID, DicomAttribute.ReferringPhysiciansName, DicomAttribute.StudyDescription,
            DicomAttribute.NumberOfStudyRelatedSeries, DicomAttribute.ModalitiesInStudy,
            DicomAttribute.SeriesInstanceUID, DicomAttribute.StudyInstanceUID, DicomAttribute.Modality,
            DicomAttribute.SeriesNumber, DicomAttribute.ProtocolName, DicomAttribute.SeriesDescription,
            DicomAttribute.BodyPartExamined, DicomAttribute.ViewPosition, DicomAttribute.ScheduledProcedureStepID,
            DicomAttribute.Laterality, DicomAttribute.SeriesDate, DicomAttribute.SeriesTime,
            DicomAttribute.RequestedProcedureID, DicomAttribute.RequestAttributesSequence,
            DicomAttribute.PerformedProcedureStepStartDate, DicomAttribute.PerformedProcedureStepStartTime,
            DicomAttribute.NumberOfSeriesRelatedImages, DicomAttribute.SOPInstanceUID, DicomAttribute.Rows,
            DicomAttribute.Columns, DicomAttribute.WindowCenter, DicomAttribute.WindowWidth,
            DicomAttribute.PixelAspectRatio, DicomAttribute.ImagePositionPatient,
            DicomAttribute.ImageOrientationPatient, DicomAttribute.PixelSpacing, DicomAttribute.ImagerPixelSpacing,
            DicomAttribute.PatientOrientation, DicomAttribute.InstanceNumber, DicomAttribute.NumberOfFrames,
            DicomAttribute.PhotometricInterpretation, DicomAttribute.EchoNumber, DicomAttribute.RescaleSlope,
            DicomAttribute.RescaleIntercept, DicomAttribute.PixelRepresentation, DicomAttribute.PlanarConfiguration,
            DicomAttribute.BitsAllocated, DicomAttribute.BitsStored, DicomAttribute.HighBit,
            DicomAttribute.SmallestImagePixelValue, DicomAttribute.LargestImagePixelValue,
            DicomAttribute.FrameOfReferenceUID, DicomAttribute.PixelPaddingValue,
            DicomAttribute.PixelPaddingRangeLimit, DicomAttribute.VoiLutFunction,
            DicomAttribute.EstimatedRadiographicMagnificationFactor, SPECIAL_ELEMENTS, SOURCE_AE_TITLE, PERCENTILES,
            LAST_INSTANCE_RECEIVE_DATE }));

    /**
     * Map keys whose values, in this order, make up the PERCENTILES list. Each key array below
     * plays the same role for one multi-valued DICOM attribute.
     */
    public static final String[] PERCENTILES_KEYS = new String[] { "PercentilesP1", "PercentilesP5", "PercentilesP10",
            "PercentilesP90", "PercentilesP95", "PercentilesP99" };

    private static final String[] PIXEL_ASPECT_RATIO_KEYS = new String[] { "PixelAspectRatioHorizontal",
            "PixelAspectRatioVertical" };

    private static final String[] IMAGE_POSITION_PATIENT_KEYS = new String[] { "ImagePositionPatientX",
            "ImagePositionPatientY", "ImagePositionPatientZ" };

    private static final String[] IMAGE_ORIENTATION_PATIENT_KEYS = new String[] { "ImageOrientationPatientRowX",
            "ImageOrientationPatientRowY", "ImageOrientationPatientRowZ", "ImageOrientationPatientColumnX",
            "ImageOrientationPatientColumnY", "ImageOrientationPatientColumnZ" };

    private static final String[] PIXEL_SPACING_KEY = new String[] { "PixelSpacingRow", "PixelSpacingColumn" };

    private static final String[] IMAGER_PIXEL_SPACING_KEYS = new String[] { "ImagerPixelSpacingRow",
            "ImagerPixelSpacingColumn" };

    private static final String[] PATIENT_ORIENTATION_KEYS = new String[] { "PatientOrientationRow",
            "PatientOrientationColumn" };

    private final Map mMap;

    /**
     * The map is kept by reference, so writes through setProperty are visible to anyone else
     * holding the same map.
     */
    public DicomStorageDataModel(Map map) {
        mMap = map;
    }

    /**
     * Values are stored under the property name with no conversion or type check.
     */
    public void setProperty(ModelProperty property, Object value) throws IllegalArgumentException {
        mMap.put(property.getName(), value);
    }

    public Object getProperty(ModelProperty property) throws IllegalArgumentException {
        // Properties are matched by identity. The three scalar extra properties return the raw map
        // value without passing through translate.
        if (property == PERCENTILES)
            return getListAllRequired(PERCENTILES_KEYS);
        if (property == SOURCE_AE_TITLE)
            return mMap.get(SOURCE_AE_TITLE.getName());
        if (property == SPECIAL_ELEMENTS)
            return mMap.get(SPECIAL_ELEMENTS.getName());
        if (property == LAST_INSTANCE_RECEIVE_DATE)
            return mMap.get(LAST_INSTANCE_RECEIVE_DATE.getName());
        if (property == DicomAttribute.PixelAspectRatio)
            return getListAllRequired(PIXEL_ASPECT_RATIO_KEYS);
        if (property == DicomAttribute.ImagePositionPatient)
            return getListAllRequired(IMAGE_POSITION_PATIENT_KEYS);
        if (property == DicomAttribute.ImageOrientationPatient)
            return getListAllRequired(IMAGE_ORIENTATION_PATIENT_KEYS);
        if (property == DicomAttribute.PixelSpacing)
            return getListAllRequired(PIXEL_SPACING_KEY);
        if (property == DicomAttribute.ImagerPixelSpacing)
            return getListAllRequired(IMAGER_PIXEL_SPACING_KEYS);
        if (property == DicomAttribute.PatientOrientation)
            return getListAllRequired(PATIENT_ORIENTATION_KEYS);

        // Every other property is read by its name and coerced by translate.
        String key = property.getName();
        return translate(property, mMap.get(key));
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    /**
     * Coerces a stored value toward the property's value class. Null stays null, and an instance
     * of that class is returned unchanged. A list is joined into one comma-separated string
     * whatever the target class, so [A, B, C] becomes "A, B, C". Otherwise a String target gets
     * toString(), and any other target gets the value unchanged.
     */
    private Object translate(ModelProperty mp, Object value) {
        if (value == null)
            return null;
        if (mp.getValueClass().isAssignableFrom(value.getClass())) {
            return value;
        } else {
            if (value instanceof List) {
                String s = "";
                for (Iterator iter = ((List) value).iterator(); iter.hasNext();) {
                    if (s.length() != 0)
                        s += ", ";
                    s += iter.next();
                }
                return s;
            } else if (mp.getValueClass().equals(String.class)) {
                return value.toString();
            } else {
                return value;
            }
        }
    }

    /**
     * Returns the values for the keys in order, or null as soon as any key has no value. A missing
     * key and a key mapped to null both count as absent. For three position keys with only X and Y
     * present, the result is null rather than a two-element list.
     */
    private List getListAllRequired(String[] keys) {
        List list = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            Object value = mMap.get(keys[i]);
            if (value == null) {
                // assume not valid.
                return null;
            } else {
                list.add(value);
            }
        }
        return list;
    }
}
