package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DicomException;

/**
 * DICOM attributes the program reads that the toolkit's data dictionary may lack. Each is added
 * to the dictionary the first time its key is asked for; a tag the dictionary already holds keeps
 * its own entry.
 */
public enum CustomDDictEntries {
    /**
     * Arguments are the group, the element, the VR, the description and the VM.
     */
    PIXEL_PADDING_RANGE_LIMIT(0x0028, 0x0121, "US", "Pixel Padding Range Limit", "1"),
    VOI_LUT_FUNCTION(0x0028, 0x1056, "CS", "VOI LUT Function", "1"),
    PARTIAL_VIEW_CODE_SEQUENCE(0x0028, 0x1352, "SQ", "Partial View Code Sequence", "1"),
    SPATIAL_LOCATIONS_PRESERVED(0x0028, 0x135A, "CS", "Spatial Locations Preserved", "1"),
    SPIRAL_PITCH_FACTOR(0x0018, 0x9311, "FD", "Spiral Pitch Factor", "1");

    private final int mGroup;
    private final int mElement;
    private final String mVr;
    private final String mDescription;
    private final String mVm;
    /**
     * -1 marks an entry not yet added. Once the add succeeds this holds the dictionary key and the
     * entry is never added again.
     */
    private int mKey = -1;

    private CustomDDictEntries(int group, int element, String vr, String description, String vm) {
        mGroup = group;
        mElement = element;
        mVr = vr;
        mDescription = description;
        mVm = vm;
    }

    /**
     * @return the data dictionary key of the attribute
     */
    public synchronized int getKey() {
        // Synchronized, so two threads cannot both add the same entry. A failed add leaves mKey at
        // -1, and the next call tries again.
        if (mKey < 0) {
            try {
                mKey = DDict.addEntry(new DDictEntry(mGroup, mElement, DDict.getTypeCode(mVr), mDescription, mVm));
            } catch (DicomException e) {
                throw new IllegalStateException("Unable to add " + mDescription + " to the data dictionary", e);
            }
        }
        return mKey;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Adds every entry up front. The first entry that fails throws, and the entries after it are
     * left unadded.
     */
    public static void addMissingDicomDictionaryEntries() {
        for (CustomDDictEntries entry : values()) {
            entry.getKey();
        }
    }
}
