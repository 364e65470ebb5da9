/*
 * Holds one study's identifiers, its description, the patient's details and a map of the study's
 * series as a plain data model on AbstractDataModel. Each field has a ModelProperty, and
 * getProperties lists them all so that generic code can enumerate them. The getters and setters
 * only store and return values, with no checks and no conversion. Patient ID and patient name are
 * stored here as well as in Patient, and each Series carries its study's instance UID, but no
 * setter here keeps these copies in step.
 */
package DataModels.PatientModels;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A study of a patient and its series, by series instance UID.
 */
public class Study extends AbstractDataModel
{
    /** The properties of a study, named after its getters and setters. */
    public static class Property
    {
        public static final ModelProperty StudyInstanceUid = new ModelProperty(String.class, "StudyInstanceUid", "Study Instance UID");
        public static final ModelProperty StudyId = new ModelProperty(String.class, "StudyId", "Study ID");
        public static final ModelProperty AccessionNumber = new ModelProperty(String.class, "AccessionNumber", "Accession Number");
        public static final ModelProperty RequestedProcedureId = new ModelProperty(String.class, "RequestedProcedureId", "Requested Procedure ID");
        /**
         * Typed Date to match the field. The other study properties here are Strings, except
         * SeriesMap, which is typed Map.
         */
        public static final ModelProperty StudyDateTime = new ModelProperty(Date.class, "StudyDateTime", "Study Date");
        public static final ModelProperty StudyDescription = new ModelProperty(String.class, "StudyDescription", "Study Description");
        /**
         * A single String for all of the study's modalities. This class neither splits nor parses
         * it.
         */
        public static final ModelProperty ModalitiesInStudy = new ModelProperty(String.class, "ModalitiesInStudy", "Modalities");
        public static final ModelProperty Organization = new ModelProperty(String.class, "Organization", "Organization");
        public static final ModelProperty PatientId = new ModelProperty(String.class, "PatientId", "Patient ID");
        public static final ModelProperty PatientName = new ModelProperty(String.class, "PatientName", "Patient Name");
        /**
         * Age, size and weight are Strings, so their text is kept as given and no unit or number
         * is checked here.
         */
        public static final ModelProperty PatientAge = new ModelProperty(String.class, "PatientAge", "Patient Age");
        public static final ModelProperty PatientHistory = new ModelProperty(String.class, "PatientHistory", "Patient History");
        public static final ModelProperty PatientSize = new ModelProperty(String.class, "PatientSize", "Patient Size");
        public static final ModelProperty PatientWeight = new ModelProperty(String.class, "PatientWeight", "Patient Weight");
        public static final ModelProperty ReferringPhysicianName = new ModelProperty(String.class, "ReferringPhysicianName", "Referring Physician");
        public static final ModelProperty Owner = new ModelProperty(String.class, "Owner", "Owner");
        public static final ModelProperty ImsPostFix = new ModelProperty(String.class, "ImsPostFix", "IMS Postfix");
        public static final ModelProperty SeriesMap = new ModelProperty(Map.class, "SeriesMap", "Series");

        private Property()
        {
        }
    }

    /**
     * A fixed-size list of all eighteen properties, in declaration order and shared by all
     * instances. Calling add or remove on it throws UnsupportedOperationException.
     */
    private static final Collection PROPERTIES = Arrays.asList(new ModelProperty[] {
        Property.StudyInstanceUid, Property.StudyId, Property.AccessionNumber, Property.RequestedProcedureId, Property.StudyDateTime, Property.StudyDescription, Property.ModalitiesInStudy, Property.Organization, Property.PatientId, Property.PatientName, Property.PatientAge, Property.PatientHistory, Property.PatientSize, Property.PatientWeight, Property.ReferringPhysicianName, Property.Owner, Property.ImsPostFix, Property.SeriesMap
    });

    private String mStudyInstanceUid;
    private String mStudyId;
    private String mAccessionNumber;
    private String mRequestedProcedureId;
    /**
     * Null until it is set, and getStudyDateTime returns null until then.
     */
    private Date mStudyDateTime;
    private String mStudyDescription;
    private String mModalitiesInStudy;
    private String mOrganization;
    /**
     * Stored apart from Patient's own patient ID, so setting one does not change the other.
     */
    private String mPatientId;
    private String mPatientName;
    private String mPatientAge;
    private String mPatientHistory;
    private String mPatientSize;
    private String mPatientWeight;
    private String mReferringPhysicianName;
    private String mOwner;
    private String mImsPostFix;
    /**
     * Starts as an empty HashMap, so getSeriesMap is not null on a new study. setSeriesMap may
     * replace it with any map, null included.
     */
    private Map mSeriesMap = new HashMap();

    public Collection getProperties()
    {
        return PROPERTIES;
    }

    public String getStudyInstanceUid()
    {
        return mStudyInstanceUid;
    }

    public void setStudyInstanceUid(String value)
    {
        mStudyInstanceUid = value;
    }

    public String getStudyId()
    {
        return mStudyId;
    }

    public void setStudyId(String value)
    {
        mStudyId = value;
    }

    public String getAccessionNumber()
    {
        return mAccessionNumber;
    }

    public void setAccessionNumber(String value)
    {
        mAccessionNumber = value;
    }

    public String getRequestedProcedureId()
    {
        return mRequestedProcedureId;
    }

    public void setRequestedProcedureId(String value)
    {
        mRequestedProcedureId = value;
    }

    public Date getStudyDateTime()
    {
        return mStudyDateTime;
    }

    public void setStudyDateTime(Date value)
    {
        mStudyDateTime = value;
    }

    public String getStudyDescription()
    {
        return mStudyDescription;
    }

    public void setStudyDescription(String value)
    {
        mStudyDescription = value;
    }

    public String getModalitiesInStudy()
    {
        return mModalitiesInStudy;
    }

    public void setModalitiesInStudy(String value)
    {
        mModalitiesInStudy = value;
    }

    public String getOrganization()
    {
        return mOrganization;
    }

    public void setOrganization(String value)
    {
        mOrganization = value;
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

    public String getPatientAge()
    {
        return mPatientAge;
    }

    public void setPatientAge(String value)
    {
        mPatientAge = value;
    }

    public String getPatientHistory()
    {
        return mPatientHistory;
    }

    public void setPatientHistory(String value)
    {
        mPatientHistory = value;
    }

    public String getPatientSize()
    {
        return mPatientSize;
    }

    public void setPatientSize(String value)
    {
        mPatientSize = value;
    }

    public String getPatientWeight()
    {
        return mPatientWeight;
    }

    public void setPatientWeight(String value)
    {
        mPatientWeight = value;
    }

    public String getReferringPhysicianName()
    {
        return mReferringPhysicianName;
    }

    public void setReferringPhysicianName(String value)
    {
        mReferringPhysicianName = value;
    }

    public String getOwner()
    {
        return mOwner;
    }

    public void setOwner(String value)
    {
        mOwner = value;
    }

    public String getImsPostFix()
    {
        return mImsPostFix;
    }

    public void setImsPostFix(String value)
    {
        mImsPostFix = value;
    }

    /**
     * Returns the stored map itself, so entries put into it or removed from it change this study
     * directly.
     */
    public Map getSeriesMap()
    {
        return mSeriesMap;
    }

    /**
     * The map is stored as given. Nothing here checks that each series' StudyInstanceUid equals
     * this study's UID.
     */
    public void setSeriesMap(Map value)
    {
        mSeriesMap = value;
    }
}
