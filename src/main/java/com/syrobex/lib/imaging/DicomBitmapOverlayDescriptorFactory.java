/*
 * Builds the bitmap overlay descriptors that apply to one frame of a DICOM object by checking
 * sixteen candidate overlay groups. createDescriptorList keeps a group only when three checks
 * pass: the object contains the group, the group's frame range covers the frame, and its
 * bits-allocated and bit-position pair does not mark embedded data. Each kept group is read into a
 * BitmapOverlayDescriptor. All element reads go through getElement, which adds the group offset to
 * the dictionary group of a tag key, so every reader addresses the same group.
 */
package com.syrobex.lib.imaging;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class DicomBitmapOverlayDescriptorFactory {

    /**
     * Returns a raw List of BitmapOverlayDescriptor in ascending group order, or an empty list
     * when no group passes the checks. Throws DicomException when a kept group has no origin or no
     * size elements.
     */
    public static List createDescriptorList(DicomObject dcmObj, int frame) throws DicomException {
        List result = new ArrayList();
        for (int i = 0; i < 16; i++) {
            // The offsets are 0, 2, 4 … 30. For example, i = 3 gives offset 6, which is added to
            // the base group.
            int group = 2 * i;
            // The containsGroup test runs first, so the later checks only read groups that exist.
            // The && operator stops at the first failing test.
            if (dcmObj.containsGroup(DDict.getGroup(1163) + group)
                    && isOverlayPlaneInfoForFrame(dcmObj, group, frame)
                    && !isEmbeddedOverlayData(dcmObj, group)) {
                result.add(createBitmapOverlayDescriptor(dcmObj, group, frame));
            }
        }
        return result;
    }

    private static boolean isEmbeddedOverlayData(DicomObject dcmObj, int group) {
        Integer dicomOverlayBitsAllocated = (Integer) getElement(dcmObj, 1169, group);
        Integer dicomOverlayBitPosition = (Integer) getElement(dcmObj, 1168, group);
        // Only the pair (bits allocated 0, bit position 1) counts as not embedded. For example,
        // (1, 0) returns true and the group is skipped. Both elements are unboxed directly, so
        // both must be present.
        return dicomOverlayBitsAllocated.intValue() != 0 || dicomOverlayBitPosition.intValue() != 1;
    }

    private static BitmapOverlayDescriptor createBitmapOverlayDescriptor(DicomObject dcmObj, int group, int frame) throws DicomException {
        // Load info from DICOM tags.
        String dicomOverlayType = (String) getElement(dcmObj, 1163, group);
        Dimension dicomOverlaySize = getOverlayDimension(dcmObj, group);
        Point dicomOverlayOffset = getOverlayOrigin(dcmObj, group);
        String dicomOverlayDescription = (String) getElement(dcmObj, 1162, group);
        String dicomOverlaySubType = (String) getElement(dcmObj, 1164, group);
        String dicomOverlayLabel = (String) getElement(dcmObj, 1181, group);
        Integer dicomStatRoiNumOfPixels = (Integer) getElement(dcmObj, 1178, group);
        Float dicomStatRoiMean = (Float) getElement(dcmObj, 1179, group);
        Float dicomStatRoiStdDev = (Float) getElement(dcmObj, 1180, group);

        // The frame is shifted by the zero-based frame origin. For example, frame 5 with origin 3
        // gives 5 − 2 = 3. With no origin element the origin is 1, so the start frame equals the
        // frame.
        int startFrameNumber = frame - (getImageFrameOrigin(dcmObj, group) - 1);

        BitmapOverlayDescriptor desc = new BitmapOverlayDescriptor(group, startFrameNumber, dicomOverlayType,
                dicomOverlaySize, dicomOverlayOffset);
        desc.initGeneralInfo(dicomOverlayDescription, dicomOverlaySubType, dicomOverlayLabel);
        // The mean and standard deviation are widened from Float to Double, and null stays null.
        desc.initStatisticalRoiParameters(dicomStatRoiNumOfPixels, getDoubleValue(dicomStatRoiMean),
                getDoubleValue(dicomStatRoiStdDev));
        return desc;
    }

    private static int getImageFrameOrigin(DicomObject dcmObj, int group) {
        Integer result = (Integer) getElement(dcmObj, 1166, group);
        // A missing origin counts as 1, which makes the zero-based start 0.
        return result == null ? 1 : result.intValue();
    }

    /**
     * A group with no frame count applies to every frame. Otherwise the range is inclusive and
     * zero-based. For example, origin 3 with 4 frames gives start 2 and end 5, so frames 2 through
     * 5 are accepted.
     */
    private static boolean isOverlayPlaneInfoForFrame(DicomObject dcmObj, int group, int frame) {
        Integer numOfFrames = (Integer) getElement(dcmObj, 1161, group);
        if (numOfFrames == null) {
            return true;
        } else {
            int start = getImageFrameOrigin(dcmObj, group) - 1;
            int end = start + numOfFrames.intValue() - 1;
            return frame >= start && frame <= end;
        }
    }

    private static Point getOverlayOrigin(DicomObject dcmObj, int group) throws DicomException {
        // overlayOrigin = (Y, X)
        Short y = (Short) getElement(dcmObj, 1165, group, 0);
        Short x = (Short) getElement(dcmObj, 1165, group, 1);
        if (y == null || x == null) {
            throw new DicomException("Unable to construct overlay origin. OverlayOrigin is missing");
        }
        // The element holds y at value 0 and x at value 1. The Point takes them in (x, y) order,
        // and each short is widened to int.
        return new Point(x.shortValue(), y.shortValue());
    }

    private static Dimension getOverlayDimension(DicomObject dcmObj, int group) throws DicomException {
        Integer rows = (Integer) getElement(dcmObj, 1158, group);
        Integer columns = (Integer) getElement(dcmObj, 1159, group);
        if (rows != null && columns != null) {
            // Width comes from the columns element and height from the rows element.
            return new Dimension(columns.intValue(), rows.intValue());
        } else {
            throw new DicomException("Unable to construct overlay dimension. OverlayRows or OverlayColums is missing");
        }
    }

    private static Object getElement(DicomObject dcmObj, int tag, int group, int subtag) {
        // getOverlayOrigin passes 0 and 1 as subtag to read the two parts of one element. Every
        // other reader passes 0.
        return dcmObj.get_ge(DDict.getGroup(tag) + group, DDict.getElement(tag), subtag);
    }

    private static Object getElement(DicomObject dcmObj, int tag, int group) {
        return getElement(dcmObj, tag, group, 0);
    }

    private static Double getDoubleValue(Float floatValue) {
        // A null input returns null, so a missing statistic stays missing in the descriptor.
        return floatValue == null ? null : Double.valueOf(floatValue.doubleValue());
    }

}
