/*
 * Holds one series' DICOM-style attributes as a plain data model on AbstractDataModel. Each field
 * has a ModelProperty, and getProperties lists them all for generic access. Besides getters and
 * setters that only store and return values, the static method getUidList maps a collection of
 * series to their instance UIDs. The study UID field links a series to its study, and Study holds
 * its series in its series map.
 */
package DataModels.PatientModels;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A series of a study.
 */
public class Series extends AbstractDataModel
{
    /** The properties of a series, named after its getters and setters. */
    public static class Property
    {
        public static final ModelProperty SeriesInstanceUid = new ModelProperty(String.class, "SeriesInstanceUid", "Series Instance UID");
        public static final ModelProperty StudyInstanceUid = new ModelProperty(String.class, "StudyInstanceUid", "Study Instance UID");
        public static final ModelProperty SeriesDateTime = new ModelProperty(Date.class, "SeriesDateTime", "Series Date");
        public static final ModelProperty Modality = new ModelProperty(String.class, "Modality", "Modality");
        /**
         * The series number is kept as a String, so no number check or numeric ordering applies to
         * it here.
         */
        public static final ModelProperty SeriesNumber = new ModelProperty(String.class, "SeriesNumber", "Series Number");
        /**
         * Typed Integer, the boxed form of the int that getNumberOfImages and setNumberOfImages
         * use.
         */
        public static final ModelProperty NumberOfImages = new ModelProperty(Integer.class, "NumberOfImages", "Images");
        public static final ModelProperty SeriesDescription = new ModelProperty(String.class, "SeriesDescription", "Series Description");
        public static final ModelProperty BodyPartExamined = new ModelProperty(String.class, "BodyPartExamined", "Body Part");
        public static final ModelProperty ViewPosition = new ModelProperty(String.class, "ViewPosition", "View Position");
        public static final ModelProperty Owner = new ModelProperty(String.class, "Owner", "Owner");
        public static final ModelProperty SourceAe = new ModelProperty(String.class, "SourceAe", "Source AE");
        public static final ModelProperty SeriesType = new ModelProperty(String.class, "SeriesType", "Series Type");

        private Property()
        {
        }
    }

    /**
     * A fixed-size list of all twelve properties, in declaration order and shared by all
     * instances. Calling add or remove on it throws UnsupportedOperationException.
     */
    private static final Collection PROPERTIES = Arrays.asList(new ModelProperty[] {
        Property.SeriesInstanceUid, Property.StudyInstanceUid, Property.SeriesDateTime, Property.Modality, Property.SeriesNumber, Property.NumberOfImages, Property.SeriesDescription, Property.BodyPartExamined, Property.ViewPosition, Property.Owner, Property.SourceAe, Property.SeriesType
    });

    private String mSeriesInstanceUid;
    private String mStudyInstanceUid;
    private Date mSeriesDateTime;
    private String mModality;
    private String mSeriesNumber;
    /**
     * A primitive int, so a series whose count was never set reports 0, the same as a series with
     * no images.
     */
    private int mNumberOfImages;
    private String mSeriesDescription;
    private String mBodyPartExamined;
    private String mViewPosition;
    private String mOwner;
    private String mSourceAe;
    private String mSeriesType;

    public Collection getProperties()
    {
        return PROPERTIES;
    }

    public String getSeriesInstanceUid()
    {
        return mSeriesInstanceUid;
    }

    public void setSeriesInstanceUid(String value)
    {
        mSeriesInstanceUid = value;
    }

    public String getStudyInstanceUid()
    {
        return mStudyInstanceUid;
    }

    public void setStudyInstanceUid(String value)
    {
        mStudyInstanceUid = value;
    }

    public Date getSeriesDateTime()
    {
        return mSeriesDateTime;
    }

    public void setSeriesDateTime(Date value)
    {
        mSeriesDateTime = value;
    }

    public String getModality()
    {
        return mModality;
    }

    public void setModality(String value)
    {
        mModality = value;
    }

    public String getSeriesNumber()
    {
        return mSeriesNumber;
    }

    public void setSeriesNumber(String value)
    {
        mSeriesNumber = value;
    }

    public int getNumberOfImages()
    {
        return mNumberOfImages;
    }

    public void setNumberOfImages(int value)
    {
        mNumberOfImages = value;
    }

    public String getSeriesDescription()
    {
        return mSeriesDescription;
    }

    public void setSeriesDescription(String value)
    {
        mSeriesDescription = value;
    }

    public String getBodyPartExamined()
    {
        return mBodyPartExamined;
    }

    public void setBodyPartExamined(String value)
    {
        mBodyPartExamined = value;
    }

    public String getViewPosition()
    {
        return mViewPosition;
    }

    public void setViewPosition(String value)
    {
        mViewPosition = value;
    }

    public String getOwner()
    {
        return mOwner;
    }

    public void setOwner(String value)
    {
        mOwner = value;
    }

    public String getSourceAe()
    {
        return mSourceAe;
    }

    public void setSourceAe(String value)
    {
        mSourceAe = value;
    }

    public String getSeriesType()
    {
        return mSeriesType;
    }

    public void setSeriesType(String value)
    {
        mSeriesType = value;
    }

    /**
     * @return The series instance UIDs of the series, in order.
     */
    public static List getUidList(Collection series)
    {
        // A new list is built on each call, so changing it does not change any series.
        List uids = new ArrayList();
        // Example: series with the UIDs "1.2" and "1.3" give the list ["1.2", "1.3"]. The order is
        // the collection's iteration order, a null UID is kept as null, duplicates stay in the
        // list, and an empty collection gives an empty list.
        for (Iterator it = series.iterator(); it.hasNext();)
        {
            // Each element is cast to Series, so an element that is not a Series throws
            // ClassCastException and a null element throws NullPointerException.
            uids.add(((Series) it.next()).getSeriesInstanceUid());
        }
        return uids;
    }
}
