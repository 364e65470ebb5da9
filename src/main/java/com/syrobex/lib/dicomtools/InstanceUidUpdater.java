/*
 * Rewrites the study, series and SOP instance UIDs of each object it updates. Study and series
 * come from the constructor and are checked there. The SOP instance UID is the series UID, a dot
 * and a numeric suffix. The suffix is either the object's own instance number or an internal
 * counter starting at 1, so with the counter the order of update calls decides each object's UID.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

public class InstanceUidUpdater implements DicomObjectUpdater
{
    private final String mStudyInstanceUid;
    private final String mSeriesInstanceUid;
    private final boolean mUseInstanceNumberForSopSuffix;
    private int mSopSuffixIndex = 1;

    private static void validateUid(String type, String uid)
    {
        if (!Uid.verifyUid(uid))
        {
            throw new IllegalArgumentException("Invalid "+type+" instance UID ["+uid+"]");
        }
    }

    public InstanceUidUpdater(String studyInstanceUid, String seriesInstanceUid,
            boolean useInstanceNumberForSopSuffix)
    {
        validateUid("study", studyInstanceUid);
        validateUid("series", seriesInstanceUid);
        mStudyInstanceUid = studyInstanceUid;
        mSeriesInstanceUid = seriesInstanceUid;
        mUseInstanceNumberForSopSuffix = useInstanceNumberForSopSuffix;
    }

    public InstanceUidUpdater(String studyInstanceUid, String seriesInstanceUid)
    {
        this(studyInstanceUid, seriesInstanceUid, false);
    }

    @Override
    public void update(DicomObject dcmObj) throws DicomException
    {
        final String instance = mSeriesInstanceUid + "." + getSopSuffix(dcmObj);
        if (!Uid.verifyUid(instance))
        {
            throw new DicomException("Invalid SOP instance UID ["+instance+"]");
        }
        // study, series and SOP instance UID tags
        dcmObj.set(425, mStudyInstanceUid);
        dcmObj.set(426, mSeriesInstanceUid);
        dcmObj.set(63, instance);
    }

    private int getSopSuffix(DicomObject dcmObj) throws DicomException
    {
        if (mUseInstanceNumberForSopSuffix)
        {
            final int instanceNumber = dcmObj.getI(430);
            // Negative values and Integer.MAX_VALUE are both refused here.
            if (instanceNumber < 0 || instanceNumber == Integer.MAX_VALUE)
            {
                throw new DicomException("Updater using instance number as SOP instance UID suffix, "
                    +"but instance number invalid: "+ instanceNumber);
            }
            return instanceNumber;
        }

        return mSopSuffixIndex++;
    }
}
