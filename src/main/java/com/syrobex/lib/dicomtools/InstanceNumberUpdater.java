/*
 * Stamps a running instance number on each object it updates, starting at 1 and adding one per
 * call, so the order of calls decides the numbering.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

public class InstanceNumberUpdater implements DicomObjectUpdater
{
    private int mInstanceNumber = 1;

    @Override
    public void update(DicomObject dcmObj) throws DicomException
    {
        // 430: instance number
        dcmObj.set(430, new Integer(mInstanceNumber));
        mInstanceNumber++;
    }

}
