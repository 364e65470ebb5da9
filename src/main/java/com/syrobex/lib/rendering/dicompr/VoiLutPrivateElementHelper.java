/*
 * Stores and restores VOI LUT details as private elements in a group the caller chooses. A window
 * level range and a real pixel value range are each written as two doubles, and a LUT index is
 * written as an integer string. Every reader builds its PrivateElement from the group and the
 * second argument the writer used, 0x02 for ranges and 0x01 for the index. Reads therefore need
 * the same group that addPrivateImsVoiLutElements was given.
 */
package com.syrobex.lib.rendering.dicompr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.dicomtools.PrivateElementEntry;
import com.syrobex.tools.lib.math.DoubleRange;

/**
 * This class is used to manage the private elements for VOI LUTs.
 */
public class VoiLutPrivateElementHelper {

    /**
     * Both ranges must be non-null, since their bounds are read directly when written.
     */
    public static void addPrivateImsVoiLutElements(DicomObject dicomObject, DoubleRange realWindowLevelRange,
            DoubleRange realPixelValueRange, int lutIndex, int group) throws DicomException {

        writeDoubleRange(dicomObject, group, PrivateElement.IMS_VOI_LUT_WINDOW_LEVEL_VALUE_RANGE, realWindowLevelRange);
        writeDoubleRange(dicomObject, group, PrivateElement.IMS_VOI_LUT_REAL_PIXEL_VALUE_RANGE, realPixelValueRange);

        PrivateElement operatorVm1 = new PrivateElement(group, 0x01);
        operatorVm1.setPrivateIntegerString(dicomObject, PrivateElement.IMS_VOI_LUT_INDEX, lutIndex);
    }

    private static void writeDoubleRange(DicomObject dicomObject, int group,
            PrivateElementEntry entry, DoubleRange range) throws DicomException {

        PrivateElement operatorVm2 = new PrivateElement(group, 0x02);
        // The minimum goes to value index 0 and the maximum to index 1, the positions
        // getDoubleRange reads back.
        operatorVm2.setPrivateDouble(dicomObject, entry, range.getMinimum(), 0);
        operatorVm2.setPrivateDouble(dicomObject, entry, range.getMaximum(), 1);
    }

    public static int getVoiLutIndex(DicomObject dicomObject, int group) throws DicomException {

        PrivateElement operatorVm1 = new PrivateElement(group, 0x01);
        return operatorVm1.getPrivateIntegerString(dicomObject, PrivateElement.IMS_VOI_LUT_INDEX);
    }

    public static DoubleRange getRealWindowLevelRange(DicomObject dicomObject, int group) throws DicomException {

        return getDoubleRange(dicomObject, PrivateElement.IMS_VOI_LUT_WINDOW_LEVEL_VALUE_RANGE, group);
    }

    public static DoubleRange getRealPixelValueRange(DicomObject dicomObject, int group) throws DicomException {

        return getDoubleRange(dicomObject, PrivateElement.IMS_VOI_LUT_REAL_PIXEL_VALUE_RANGE, group);
    }

    private static DoubleRange getDoubleRange(DicomObject dicomObject, PrivateElementEntry entry, int group)
            throws DicomException {

        PrivateElement operatorVm2 = new PrivateElement(group, 0x02);
        double min = operatorVm2.getPrivateDouble(dicomObject, entry, 0);
        double max = operatorVm2.getPrivateDouble(dicomObject, entry, 1);

        // Double.MAX_VALUE as the minimum counts as not present and returns null, so callers must
        // check; the maximum is not tested.
        if (min == Double.MAX_VALUE) {
            return null;
        }

        return new DoubleRange(min, max);
    }
}
