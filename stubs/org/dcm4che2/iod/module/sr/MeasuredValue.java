/*
 * Small working replacement for dcm4che 2.x (not served on Maven Central): the value and unit
 * of a numeric content item.
 */
package org.dcm4che2.iod.module.sr;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.iod.module.macro.Code;

public class MeasuredValue {
    private final DicomObject mDcmobj;

    public MeasuredValue(DicomObject dcmobj) {
        mDcmobj = dcmobj;
    }

    public double getNumericValue() {
        return mDcmobj.getDoubles(Tag.NumericValue)[0];
    }

    public Code getMeasurementUnitsCode() {
        return Code.valueOf(mDcmobj, Tag.MeasurementUnitsCodeSequence);
    }
}
