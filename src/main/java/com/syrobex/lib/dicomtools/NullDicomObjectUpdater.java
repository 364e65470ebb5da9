/*
 * Provides one shared updater that leaves objects unchanged, for callers that need an updater but
 * want no edits; the private constructor keeps the static instance the only one.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

public class NullDicomObjectUpdater implements DicomObjectUpdater
{
    private static final DicomObjectUpdater NULL_DICOM_OBJECT_UPDATER = new NullDicomObjectUpdater();

    private NullDicomObjectUpdater()
    {
        //singleton pattern
    }

    @Override
    public void update(DicomObject dcmObj) throws DicomException
    {
        // NOP
    }

    public static DicomObjectUpdater getInstance()
    {
        return NULL_DICOM_OBJECT_UPDATER;
    }
}
