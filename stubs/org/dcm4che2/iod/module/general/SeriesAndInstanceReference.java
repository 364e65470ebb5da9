/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): reads the series of
 * a referenced instance from its data set.
 */
package org.dcm4che2.iod.module.general;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class SeriesAndInstanceReference {
    private final DicomObject mDcmobj;

    public SeriesAndInstanceReference(DicomObject dcmobj) {
        mDcmobj = dcmobj;
    }

    public String getSeriesInstanceUID() {
        return mDcmobj.getString(Tag.SeriesInstanceUID);
    }
}
