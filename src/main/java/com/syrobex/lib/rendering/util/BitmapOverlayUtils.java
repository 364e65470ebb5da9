/*
 * Converts overlay planes between a DicomObject and BitmapOverlay objects, in both directions.
 * Reading goes through getBitmapOverlays, which calls getOverlayData for each descriptor and keeps
 * only the overlays that have data. Writing goes through writeOverlayInfo, which groups overlays
 * by overlay number and hands each group to writePlaneInfo. writePlaneInfo writes the descriptor
 * fields, then the packed bitmap, then the frame-count elements. Every element is addressed by
 * adding the overlay number to the group of a base tag. The only shared state is the immutable
 * grouping transformer.
 */
package com.syrobex.lib.rendering.util;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.imaging.BitmapOverlay;
import com.syrobex.lib.imaging.BitmapOverlayDescriptor;
import com.syrobex.lib.imaging.BitmapOverlays;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class BitmapOverlayUtils
{
    /**
     * Gives the key that writeOverlayInfo uses to group overlays, so that all frames of one
     * overlay number end up in the same list.
     */
    private static final Transformer OVERLAY_NUMBER_TRANSFORMER = new Transformer()
    {
        public Object transform(Object object)
        {
            return ((BitmapOverlay)object).getDescriptor().getOverlayNumber();
        }
    };

    @SuppressWarnings("boxing")
    public static ByteBuffer getOverlayData(DicomObject dicomObject, BitmapOverlayDescriptor descriptor)
        throws DicomException
    {
        // A missing data element makes this method return null, and getBitmapOverlays then skips
        // the overlay with a warning.
        byte[] overlayData = (byte[])getElement(dicomObject, 1182, descriptor.getOverlayNumber());
        if (overlayData == null) {
            // Zero valued OverlayData descriptor
            return null;
        }

        int frameNumber = descriptor.getOverlayFrameIndex();
        Integer overlayNumberOfFrames = (Integer)getElement(dicomObject, 1161, descriptor.getOverlayNumber());
        // A nonzero frame index cannot be resolved without a frame count, so it fails here instead
        // of silently reading the first plane.
        if (overlayNumberOfFrames == null && frameNumber != 0) {
            throw new DicomException("Missing OverlayNumberOfFrames value while frameNumber = " + frameNumber);
        }

        // A count of 1 or an absent count both take the single-plane branch. There the whole array
        // is the plane.
        if (overlayNumberOfFrames != null && overlayNumberOfFrames > 1) {
            return BitmapOverlays.extractOverlayFrameData(descriptor, overlayData);
        } else {
            // For a 512x512 plane this gives 262144. The array length times 8 is compared against
            // that value, and a short array goes to copyAndFillIfNeeded with fill value 0.
            int byteSize = descriptor.getOverlayDimension().width * descriptor.getOverlayDimension().height;
            if (overlayData.length * 8 < byteSize) {
                return BitmapOverlays.copyAndFillIfNeeded(overlayData, byteSize, 0);
            }
            return ByteBuffer.wrap(overlayData);
        }
    }

    @SuppressWarnings("boxing")
    private static int getImageFrameOrigin(DicomObject dicomObject, int overlayNumber)
    {
        // An absent value defaults to 1. writeMultiFrameModule relies on this by omitting the
        // element when the origin is 1.
        Integer imageFrameOrigin = (Integer)getElement(dicomObject, 1166, overlayNumber);
        if (imageFrameOrigin == null) {
            return 1;
        }
        return imageFrameOrigin;
    }

    /**
     * Frame numbers here are zero-based. With a stored origin of 3 and 4 frames, firstFrame is 2
     * and lastFrame is 5, so frames 2 to 5 match. With no frame count, every frame matches.
     */
    public static boolean isOverlayPlaneInfoForFrame(DicomObject dicomObject, int overlayNumber, int frameNumber)
    {
        Integer overlayNumberOfFrames = (Integer)getElement(dicomObject, 1161, overlayNumber);
        if (overlayNumberOfFrames == null) {
            return true;
        }

        int firstFrame = getImageFrameOrigin(dicomObject, overlayNumber) - 1;
        int lastFrame = firstFrame + overlayNumberOfFrames - 1;
        return frameNumber >= firstFrame && frameNumber <= lastFrame;
    }

    private static Object getElement(DicomObject dicomObject, int tag, int overlayNumber, int index)
    {
        // The overlay number is added to the tag's group, so each overlay plane lives in its own
        // group. The element number is shared by all planes.
        return dicomObject.get_ge(DDict.getGroup(tag) + overlayNumber, DDict.getElement(tag), index);
    }

    private static Object getElement(DicomObject dicomObject, int tag, int overlayNumber)
    {
        return getElement(dicomObject, tag, overlayNumber, 0);
    }

    private static void setElement(DicomObject dicomObject, int tag, int overlayNumber, Object value) throws DicomException
    {
        setElement(dicomObject, tag, overlayNumber, value, 0);
    }

    private static void setElementIfNotNull(DicomObject dicomObject, int tag, int overlayNumber, Object value) throws DicomException
    {
        if (value == null) {
            return;
        }
        setElement(dicomObject, tag, overlayNumber, value);
    }

    /**
     * The mean and standard deviation are stored narrowed to float. A null value leaves the
     * element untouched.
     */
    private static void setFloatElementIfNotNull(DicomObject dicomObject, int tag, int overlayNumber, Double value) throws DicomException
    {
        if (value == null) {
            return;
        }
        setElement(dicomObject, tag, overlayNumber, (float)value.doubleValue());
    }

    private static void setElement(DicomObject dicomObject, int tag, int overlayNumber, Object value, int index) throws DicomException
    {
        dicomObject.set_ge(DDict.getGroup(tag) + overlayNumber, DDict.getElement(tag), value, index);
    }

    public static void writeOverlayInfo(DicomObject dicomObject, List overlays, BitmapOverlayUtilsFrameNumberProvider frameNumberProvider)
    {
        // Each value is a list of overlays sharing one overlay number. writeOverlayData may later
        // sort these lists in place.
        Collection groupedOverlays = CollectionUtilities.groupRelated(overlays, OVERLAY_NUMBER_TRANSFORMER).values();
        for (Object k : groupedOverlays) {
            List overlayList = (List)k;
            try {
                // The origin comes from the first overlay in the group. A DicomException in one
                // group is logged, and the remaining groups are still written.
                int imageFrameOrigin = getImageFrameOrigin(frameNumberProvider, (BitmapOverlay)overlayList.get(0));
                writePlaneInfo(dicomObject, overlayList, imageFrameOrigin);
            } catch (DicomException e) {
                DebugManager.getDefault().printException("Unable to write overlay plane info", e);
            }
        }
    }

    /**
     * Writes one byte starting at an arbitrary bit, least significant bit first. For bitIndex 12,
     * m is 1 and k is 4: out[1] gets value<<4 ORed in and out[2] gets value>>4. Bytes past the end
     * of out are dropped.
     */
    private static void putByte(byte[] out, int value, int bitIndex)
    {
        int m = bitIndex/8;
        int k = bitIndex%8;
        // On a byte boundary the byte is overwritten rather than ORed, which discards any bits
        // already there.
        if (k == 0) {
            if (out.length > m) {
                out[m] = (byte)value;
            }
        } else {
            if (out.length > m + 1) {
                out[m + 1] |= value >> (8-k);
            }
            if (out.length > m) {
                out[m] |= value << k;
            }
        }
    }

    /**
     * Assumes that the segment size is 8
     */
    public static void appendByteBuffer(byte[] out, ByteBuffer input, int startBit)
    {
        // Consumes input from its current position to its limit, which advances the buffer's
        // position. Byte b lands at bit startBit+8b.
        int b = 0;
        while (input.hasRemaining()) {
            int value = input.get() & 0xFF;
            putByte(out, value, startBit + 8 * b++);
        }
    }

    /**
     * Derives the frame where the overlay sequence starts. An image at frame number 5 holding
     * frame index 2 gives an origin of 5-2+1 = 4.
     */
    private static int getImageFrameOrigin(BitmapOverlayUtilsFrameNumberProvider frameNumberProvider, BitmapOverlay bitmapOverlay)
    {
        return frameNumberProvider.getFrameNumber(bitmapOverlay.getImageId()) - bitmapOverlay.getDescriptor().getOverlayFrameIndex() + 1;
    }

    /**
     * The descriptor and overlay number come from the first list element. All elements share the
     * overlay number because of the grouping.
     */
    private static void writePlaneInfo(DicomObject dicomObject, List overlays, int imageFrameOrigin) throws DicomException
    {
        if (overlays.isEmpty()) {
            return;
        }

        BitmapOverlayDescriptor overlayDescriptor = ((BitmapOverlay)overlays.get(0)).getDescriptor();
        int overlayNumber = overlayDescriptor.getOverlayNumber();
        writeOverlayDescriptor(dicomObject, overlayDescriptor);
        writeOverlayData(dicomObject, overlays, overlayNumber);
        writeMultiFrameModule(dicomObject, overlayNumber, overlays.size(), imageFrameOrigin);
    }

    /**
     * Values of 1 are omitted because the reading side already treats an absent origin or count as
     * 1.
     */
    private static void writeMultiFrameModule(DicomObject dicomObject, int overlayNumber, int numberOfFrames, int imageFrameOrigin) throws DicomException
    {
        if (imageFrameOrigin > 1) {
            setElement(dicomObject, 1166, overlayNumber, imageFrameOrigin);
        }
        if (numberOfFrames > 1) {
            setElement(dicomObject, 1161, overlayNumber, numberOfFrames);
        }
    }

    private static void writeOverlayData(DicomObject dicomObject, List overlays, int overlayNumber) throws DicomException
    {
        if (overlays.isEmpty()) {
            return;
        }

        // add the actual data
        // If there is only one bitmap overlay, and it's byte buffer
        // fills the array.array() then use the array() method. Otherwise
        // create a new array and append the data to it.

        byte[] actualOverlayData = null;
        BitmapOverlay bitmapOverlay = (BitmapOverlay)overlays.get(0);
        ByteBuffer byteBuffer = bitmapOverlay.getOverlayData();
        // The fast path stores the backing array directly, with no copy. It is taken only when the
        // buffer covers that array from index 0 to its capacity.
        if ((overlays.size() == 1) && (byteBuffer != null) && (byteBuffer.limit() == byteBuffer.capacity()) && (byteBuffer.position() == 0)) {
            actualOverlayData = byteBuffer.array();
        } else {
            if (overlays.size() > 1) {
                // Frames are packed in ascending frame index order, so the bit offset of each
                // plane follows its index.
                Collections.sort(overlays, new Comparator<BitmapOverlay>()
                {
                    public int compare(BitmapOverlay ov1, BitmapOverlay ov2)
                    {
                        return ov1.getDescriptor().getOverlayFrameIndex() - ov2.getDescriptor().getOverlayFrameIndex();
                    }
                });
            }
            BitmapOverlayDescriptor descriptor = bitmapOverlay.getDescriptor();
            int onePlaneSize = descriptor.getOverlayDimension().width * descriptor.getOverlayDimension().height;
            // Rounds the total bit count up to whole 16-bit words and expresses it in bytes. Three
            // 10x10 planes give 300 bits, so (300+15)/16 = 19 words and 38 bytes.
            actualOverlayData = new byte[2 * ((onePlaneSize * overlays.size() + 15) / 16)];
            int bitOffset = 0;
            for (Object o : overlays) {
                bitmapOverlay = (BitmapOverlay)o;
                byteBuffer = bitmapOverlay.getOverlayData();
                // A null buffer does not advance bitOffset, so the following planes move down into
                // its slot.
                if (byteBuffer != null) {
                    appendByteBuffer(actualOverlayData, byteBuffer, bitOffset);
                    bitOffset += onePlaneSize;
                }
            }
        }
        if (actualOverlayData != null) {
            setElement(dicomObject, 1182, overlayNumber, actualOverlayData);
        }
    }

    private static void writeOverlayDescriptor(DicomObject dicomObject, BitmapOverlayDescriptor overlayDescriptor) throws DicomException
    {
        int overlayNumber = overlayDescriptor.getOverlayNumber();
        setElement(dicomObject, 1158, overlayNumber, overlayDescriptor.getOverlayDimension().height);
        setElement(dicomObject, 1159, overlayNumber, overlayDescriptor.getOverlayDimension().width);
        setElement(dicomObject, 1163, overlayNumber, overlayDescriptor.getOverlayType());
        // The origin element holds two values: y at index 0 and x at index 1. Height is likewise
        // written before width.
        setElement(dicomObject, 1165, overlayNumber, overlayDescriptor.getOverlayOrigin().y, 0);
        setElement(dicomObject, 1165, overlayNumber, overlayDescriptor.getOverlayOrigin().x, 1);
        setElement(dicomObject, 1168, overlayNumber, 1);
        setElement(dicomObject, 1169, overlayNumber, 0);
        // Optional descriptor fields are written only when present. Any existing value in the
        // object is left as it was.
        setElementIfNotNull(dicomObject, 1162, overlayNumber, overlayDescriptor.getOverlayDescription());
        setElementIfNotNull(dicomObject, 1164, overlayNumber, overlayDescriptor.getOverlaySubtype());
        setElementIfNotNull(dicomObject, 1181, overlayNumber, overlayDescriptor.getOverlayLabel());
        setElementIfNotNull(dicomObject, 1178, overlayNumber, overlayDescriptor.getOverlayRoiArea());
        setFloatElementIfNotNull(dicomObject, 1179, overlayNumber, overlayDescriptor.getOverlayRoiMean());
        setFloatElementIfNotNull(dicomObject, 1180, overlayNumber, overlayDescriptor.getOverlayRoiStandardDeviation());
    }

    /**
     * The result keeps the descriptor order. A descriptor whose data is missing, or whose read
     * throws a DicomException, is logged and left out.
     */
    public static ImmutableList getBitmapOverlays(final DicomObject dicomObject, final ImageId imageId, final List bitmapOverlayDescriptors) throws DicomException
    {
        ImmutableList.Builder<BitmapOverlay> builder = ImmutableList.builder();
        for (Object object : bitmapOverlayDescriptors) {
            BitmapOverlayDescriptor overlayDescriptor = (BitmapOverlayDescriptor)object;
            try {
                ByteBuffer overlayData = getOverlayData(dicomObject, overlayDescriptor);

                if (overlayData == null) {
                    DebugManager
                        .getDefault()
                        .printWarning(
                                      "Missing OverlayData for existing BitmapOverlayDescriptor, sop: " + dicomObject.getS(63)
                                          + ", the BitmapOverlay will be ignored!");
                    // no valid overlay data so do not include it in the
                    // overlays list
                    continue;
                }

                builder.add(new BitmapOverlay(overlayDescriptor, imageId, overlayData));
            } catch (DicomException e) {
                DebugManager.getDefault().printException("Unable to create BitmapOverlay for ImageId: " + imageId, e);
            }
        }
        return builder.build();    }

    /**
     * Rejects the object only when its transfer syntax matches the single value checked here. The
     * exception message names that syntax, and every other syntax passes.
     */
    public static void checkDicomSupportedTransferSyntax(DicomObject dicomObject) throws DicomException
    {
        if (JdtUtil.getTransferSyntax(dicomObject) == 8195) {
            throw new DicomException("Explicit VR Big Endian is an unsupported transfer syntax");
        }
    }
}
