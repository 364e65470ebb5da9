package com.syrobex.lib.rendering.dicompr;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessorWrapper;
import com.syrobex.lib.imaging.VoiLutFunction;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunctionFactory;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;
import com.syrobex.tools.lib.math.DoubleRange;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

/**
 * Reads how a presentation state shows one image: its window and mapping function (from the
 * softcopy VOI LUT item that references the image), the zoom and pan of its displayed area, and
 * the state's inversion, rotation and flip.
 */
public class DisplayParametersExtractor {
    /**
     * The private group in which this program's presentation states keep which of the image's VOI
     * LUTs is shown, and over which window.
     */
    private static final int PRIVATE_ELEMENT_GROUP = 0x2001;

    private final PresentationStateObject mPresentationObject;
    private final DicomObject mVoiLutItem;
    private final DicomObject mDisplayedAreaItem;
    private final Dimension mImageDimension;
    private final DoubleRange mRealPixelValueRange;
    private final List mVoiLookupTableList;

    /**
     * @param imageIdentifiers the identifiers the image goes by; the first one a state item
     *            references is used
     * @param voiLookupTableList the mapping functions of the image's own VOI LUTs
     */
    public DisplayParametersExtractor(PresentationStateObject presentationObject,
            ImmutableSet<SeriesImageIdentifier> imageIdentifiers, Dimension imageDimension, DoubleRange realPixelValueRange,
            List voiLookupTableList) throws DicomException {
        mPresentationObject = presentationObject;
        // Both items are looked up once, here; later changes to the state's item maps are not
        // seen.
        mVoiLutItem = findItem(presentationObject.getSoftcopyVoiLutItemMap(), imageIdentifiers);
        mDisplayedAreaItem = findItem(presentationObject.getDisplayedAreaSelectionItemMap(), imageIdentifiers);
        mImageDimension = imageDimension;
        mRealPixelValueRange = realPixelValueRange;
        mVoiLookupTableList = voiLookupTableList;
    }

    /**
     * An item references an image by its frame, or by its SOP instance for all frames.
     */
    private static DicomObject findItem(Map<SeriesImageIdentifier, DicomObject> items,
            ImmutableSet<SeriesImageIdentifier> imageIdentifiers) {
        // Identifiers are tried in the set's insertion order. For each, the exact frame comes
        // before its SOP instance with a wildcard frame, so a wildcard match on an earlier
        // identifier beats an exact match on a later one. An empty set gives null.
        for (SeriesImageIdentifier identifier : imageIdentifiers) {
            DicomObject item = items.get(identifier);
            if (item == null) {
                item = items.get(SeriesImageIdentifier.createWithWildcardFrameNumber(identifier.getSeriesInstanceUid(),
                        identifier.getSopInstanceUid()));
            }
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * The state's window: the window kept with a VOI LUT, the window centre and width, or else the
     * image's whole real value range.
     */
    public WindowLevel getWindowLevel() throws DicomException {
        // With a VOI LUT but no private window range, this falls through to the whole real range,
        // not to the centre and width.
        if (mVoiLutItem != null && hasVoiLut()) {
            DoubleRange windowRange = VoiLutPrivateElementHelper.getRealWindowLevelRange(mVoiLutItem, PRIVATE_ELEMENT_GROUP);
            if (windowRange != null) {
                return WindowLevel.createWindowLevelFromRange(windowRange.getMinimum(), windowRange.getMaximum());
            }
        } else if (mVoiLutItem != null) {
            DicomObjectValueAccessor item = new DicomObjectValueAccessor(mVoiLutItem);
            double[] centres = DicomUtils.getDoubleArray(item, 487);
            double[] widths = DicomUtils.getDoubleArray(item, 488);
            // Only the first centre and width are used, and both are converted under the item's
            // VOI LUT function.
            if (centres != null && widths != null && centres.length > 0 && widths.length > 0) {
                VoiLutFunction function = getVoiLutFunction();
                return WindowLevel.createWindowLevelFromWidthCentre(WindowLevel.convertFromDicomWindowWidth(widths[0],
                        function), WindowLevel.convertFromDicomWindowCentre(centres[0], function));
            }
        }
        // A real range of -1024 to 3071 gives a window over exactly that range.
        return WindowLevel.createWindowLevelFromRange(mRealPixelValueRange.getMinimum(), mRealPixelValueRange.getMaximum());
    }

    /**
     * The image's VOI LUT the state names, the state's own VOI LUT, a sigmoid or a linear function.
     */
    public PixelDisplayValueMappingFunction getPixelDisplayValueMappingFunction() throws DicomException {
        if (mVoiLutItem == null) {
            // With no state item for the image, the function is linear, whatever the image holds.
            return PixelDisplayValueMappingFunctionFactory.createLinearFunction();
        }
        // The state's own table is the first item of this sequence, read as signed when the real
        // range goes below zero.
        if (hasVoiLut()) {
            if (VoiLutPrivateElementHelper.getRealWindowLevelRange(mVoiLutItem, PRIVATE_ELEMENT_GROUP) != null) {
                int lutIndex = VoiLutPrivateElementHelper.getVoiLutIndex(mVoiLutItem, PRIVATE_ELEMENT_GROUP);
                // Without the private window range, or with an index outside the image's list, the
                // state's own table is used. The list's elements must be
                // PixelDisplayValueMappingFunction.
                if (lutIndex >= 0 && lutIndex < mVoiLookupTableList.size()) {
                    return (PixelDisplayValueMappingFunction) mVoiLookupTableList.get(lutIndex);
                }
            }
            // another program's state carries its own table
            return RenderingDicomUtils.createLookupTableMappingFunction(ImageDicomValueAccessorWrapper.of(
                    new DicomObjectValueAccessor((DicomObject) mVoiLutItem.get(510, 0)), 0), 0,
                    mRealPixelValueRange.getMinimum() < 0, mRealPixelValueRange);
        }
        // Only SIGMOID gives a sigmoid; any other result of the lookup gives a linear function.
        return getVoiLutFunction() == VoiLutFunction.SIGMOID ? PixelDisplayValueMappingFunctionFactory.createSigmoidFunction()
                : PixelDisplayValueMappingFunctionFactory.createLinearFunction();
    }

    private boolean hasVoiLut() {
        // A VOI LUT is present when this sequence has at least one item.
        return mVoiLutItem.getSize(510) > 0;
    }

    private VoiLutFunction getVoiLutFunction() {
        return VoiLutFunction.lookup((String) new DicomObjectValueAccessor(mVoiLutItem).getElementValue(
                CustomDDictEntries.VOI_LUT_FUNCTION.getKey()));
    }

    public boolean isInverted() throws DicomException {
        return mPresentationObject.isInverted();
    }

    public double getRotationAngleRadians() throws DicomException {
        // The state keeps degrees and callers get radians: 90 becomes about 1.5708.
        return Math.toRadians(mPresentationObject.getRotationAngleDegrees());
    }

    public boolean getHorizontalFlip() throws DicomException {
        return mPresentationObject.getHorizontalFlip();
    }

    /**
     * The displayed area, from its top left to its bottom right hand corner (1-based, inclusive),
     * shown scaled to fit; the whole image when the state gives none.
     */
    public ZoomFactorAndPan getZoomFactorAndPan() throws DicomException {
        // Both corner elements need two values, column then row; otherwise the whole image is
        // shown.
        if (mDisplayedAreaItem == null || mDisplayedAreaItem.getSize(1411) < 2 || mDisplayedAreaItem.getSize(1412) < 2) {
            return ZoomFactorAndPan.WHOLE_IMAGE;
        }
        int left = mDisplayedAreaItem.getI(1411, 0);
        int top = mDisplayedAreaItem.getI(1411, 1);
        int right = mDisplayedAreaItem.getI(1412, 0);
        int bottom = mDisplayedAreaItem.getI(1412, 1);
        // Corners are 1-based and inclusive, so left 1 and right 256 span 256 columns. Reversed
        // corners give a non-positive size, and the whole image is shown.
        double areaWidth = right - left + 1;
        double areaHeight = bottom - top + 1;
        if (areaWidth <= 0 || areaHeight <= 0) {
            return ZoomFactorAndPan.WHOLE_IMAGE;
        }
        double imageWidth = mImageDimension.getWidth();
        double imageHeight = mImageDimension.getHeight();
        double aspectRatio = areaWidth / areaHeight;
        // on a screen of the area's aspect, fitting the area against fitting the whole image
        double zoomFactor = (1.0 / areaHeight) / Math.min(aspectRatio / imageWidth, 1.0 / imageHeight);
        // left - 1 turns the 1-based start into a pixel edge. In the first example the area's
        // centre is at 128 and the image's at 256, so the pan is 128 on each axis.
        double panX = imageWidth / 2.0 - (left - 1 + right) / 2.0;
        double panY = imageHeight / 2.0 - (top - 1 + bottom) / 2.0;
        return new ZoomFactorAndPan(aspectRatio, zoomFactor, panX, panY);
    }
}
