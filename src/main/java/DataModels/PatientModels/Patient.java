/*
 * Holds one patient's demographic fields and a map of the patient's studies as a plain data model
 * on AbstractDataModel. Each field has a ModelProperty, and getProperties lists them all so that
 * generic code can enumerate them. The getters and setters only store and return values.
 * setPatientBirthDate converts a DICOM date string with DateUtilities and stores the result as the
 * birth date.
 */
package DataModels.PatientModels;

import DateUtilities.DateUtilities;
import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A patient and its studies, by study instance UID.
 */
public class Patient extends AbstractDataModel
{
    /** The properties of a patient, named after its getters and setters. */
    public static class Property
    {
        public static final ModelProperty PatientId = new ModelProperty(String.class, "PatientId", "Patient ID");
        public static final ModelProperty PatientName = new ModelProperty(String.class, "PatientName", "Patient Name");
        public static final ModelProperty PatientSex = new ModelProperty(String.class, "PatientSex", "Patient Sex");
        /**
         * Typed Date to match the field. setPatientBirthDate takes the text form and converts it.
         */
        public static final ModelProperty PatientBirthDateTime = new ModelProperty(Date.class, "PatientBirthDateTime", "Birth Date");
        public static final ModelProperty HomePhone = new ModelProperty(String.class, "HomePhone", "Home Phone");
        public static final ModelProperty Address = new ModelProperty(String.class, "Address", "Address");
        public static final ModelProperty Allergy = new ModelProperty(String.class, "Allergy", "Allergy");
        public static final ModelProperty StudyMap = new ModelProperty(Map.class, "StudyMap", "Studies");

        private Property()
        {
        }
    }

    /**
     * A fixed-size list built by Arrays.asList, in declaration order and shared by all instances.
     * Calling add or remove on what getProperties returns throws UnsupportedOperationException.
     */
    private static final Collection PROPERTIES = Arrays.asList(new ModelProperty[] {
        Property.PatientId, Property.PatientName, Property.PatientSex, Property.PatientBirthDateTime, Property.HomePhone, Property.Address, Property.Allergy, Property.StudyMap
    });

    private String mPatientId;
    private String mPatientName;
    private String mPatientSex;
    private Date mPatientBirthDateTime;
    private String mHomePhone;
    private String mAddress;
    private String mAllergy;
    /**
     * Starts as an empty HashMap, so getStudyMap is not null on a new patient. setStudyMap may
     * replace it with any map, null included. getStudyMap returns the stored map itself, so
     * changes made through it change this patient.
     */
    private Map mStudyMap = new HashMap();

    public Collection getProperties()
    {
        return PROPERTIES;
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public void setPatientId(String value)
    {
        mPatientId = value;
    }

    public String getPatientName()
    {
        return mPatientName;
    }

    public void setPatientName(String value)
    {
        mPatientName = value;
    }

    public String getPatientSex()
    {
        return mPatientSex;
    }

    public void setPatientSex(String value)
    {
        mPatientSex = value;
    }

    public Date getPatientBirthDateTime()
    {
        return mPatientBirthDateTime;
    }

    public void setPatientBirthDateTime(Date value)
    {
        mPatientBirthDateTime = value;
    }

    public String getHomePhone()
    {
        return mHomePhone;
    }

    public void setHomePhone(String value)
    {
        mHomePhone = value;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String value)
    {
        mAddress = value;
    }

    public String getAllergy()
    {
        return mAllergy;
    }

    public void setAllergy(String value)
    {
        mAllergy = value;
    }

    public Map getStudyMap()
    {
        return mStudyMap;
    }

    public void setStudyMap(Map value)
    {
        mStudyMap = value;
    }

    /**
     * Sets the birth date from a DICOM date (yyyyMMdd); a text that is no date clears it.
     */
    public void setPatientBirthDate(String dicomDate)
    {
        // The result of the conversion, null included, is stored as it is through the same setter
        // used for a Date.
        setPatientBirthDateTime(DateUtilities.getDate(dicomDate));
    }
}
