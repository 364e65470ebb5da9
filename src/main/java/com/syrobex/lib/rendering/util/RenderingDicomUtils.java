package com.syrobex.lib.rendering.util;

import com.google.common.base.Optional;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.PixelValueUtils;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;
import com.syrobex.lib.rendering.LookupTable;
import com.syrobex.lib.rendering.LookupTableTransform1D;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunctionFactory;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunctionFactory.TabularPixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.VoiLutTransforms;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.math.IntRange;
import org.apache.commons.lang.math.Range;

/**
 * Rendering values read from an image's DICOM elements: its stored and real (modality mapped)
 * pixel value ranges, the modality and VOI lookup tables, and its default colour map.
 */
public class RenderingDicomUtils {

	private RenderingDicomUtils() {
	}

	/**
	 * MONOCHROME1 images show their lowest values white, so their colour map starts inverted.
	 */
	public static boolean getDefaultCmapInvert(DicomValueAccessor imageObject) {
		return DicomUtils.hasMonochrome1(imageObject);
	}

	/**
	 * The colour map of an image at the given window: its default mapping function (sigmoid,
	 * tabular or linear, as its VOI LUT elements say) and its default inversion.
	 */
	public static ColourmapParameters createColourmapParameters(ImageDicomValueAccessor imageObject, WindowLevel windowLevel) {
		ColourmapParameters colourmapParameters = new ColourmapParameters(windowLevel);
		colourmapParameters.setPixelDisplayValueMappingFunction(VoiLutTransforms.getVoiLutTransforms(
				Collections.singletonList(imageObject)).getDefaultMappingFunction());
		colourmapParameters.setInvert(getDefaultCmapInvert(imageObject));
		return colourmapParameters;
	}

	/**
	 * The smallest and largest stored values, as the image gives them or as its bits stored allow.
	 */
	public static ImagePixelRangeInfo getPixelValueRangeInfo(DicomValueAccessor imageObject, int pixelValueShift) {
		// The minimum counts as given only when element 479 is present, and the maximum when 480
		// or 476 is.
		return new ImagePixelRangeInfo(imageObject.hasElement(479), PixelValueUtils.getPixelMinimum(imageObject),
				imageObject.hasElement(480) || imageObject.hasElement(476), PixelValueUtils.getPixelMaximum(imageObject),
				pixelValueShift);
	}

	/**
	 * @return the stored values that are padding, or null if the image has none
	 */
	public static ImagePixelRangeInfo getPixelPaddingValueRangeInfo(DicomValueAccessor imageObject, int pixelValueShift) {
		Range paddingRange = PixelValueUtils.getPixelPaddingValueRange(imageObject);
		// Images with no padding get null here, not an empty range.
		if (paddingRange == null) {
			return null;
		}
		return new ImagePixelRangeInfo(true, paddingRange.getMinimumInteger(), true, paddingRange.getMaximumInteger(),
				pixelValueShift);
	}

	/**
	 * The transform from the values the pixel buffers hold (the stored values plus the pixel value
	 * shift) to real values: the modality LUT when the image has one, else the rescale slope and
	 * intercept (identity when they are absent or the slope is zero).
	 */
	public static Transform1D createPixelValueTransform(DicomValueAccessor imageObject, int pixelValueShift) {
		// Only the first item of sequence 505 is used.
		DicomValueAccessor modalityLut = imageObject.getSequenceItem(505, 0);
		if (modalityLut != null) {
			// The first value mapped is moved by the shift so the table is indexed by buffer
			// values. For example, -1024 with a shift of 1024 becomes 0.
			return new LookupTableTransform1D(new LookupTable(getLutData(modalityLut),
					getFirstValueMapped(modalityLut, PixelValueUtils.isSignedPixelRepresentation(imageObject)) + pixelValueShift));
		}
		// Defaults of 1.0 and 0.0 give identity when the rescale elements are absent.
		double slope = imageObject.getElementValueDouble(490, 1.0);
		double intercept = imageObject.getElementValueDouble(489, 0.0);
		try {
			// A buffer value v is the stored value plus the shift, so real = slope * (v - shift) +
			// intercept. With slope 2, intercept -1024 and shift 100, the intercept becomes -1224.
			return new LinearTransform1D(slope, intercept - slope * pixelValueShift);
		} catch (TransformException e) {
			// Parameters the transform rejects fall back to identity instead of failing.
			return LinearTransform1D.createIdentityTransform();
		}
	}

	/**
	 * The range of real values: the stored value range (as the image gives it, else as its bits
	 * stored allow) mapped through the modality LUT or the rescale.
	 */
	public static DoubleRange getRealPixelValueRange(DicomValueAccessor imageObject) {
		IntRange storedRange = PixelValueUtils.getPixelValueRange(imageObject);
		if (storedRange == null) {
			// Fallback order: the range the image gives, then the range its bits stored allow,
			// then 0 to 255.
			storedRange = PixelValueUtils.getPixelDataTypeRange(imageObject);
		}
		if (storedRange == null) {
			storedRange = new IntRange(0, 255);
		}
		DicomValueAccessor modalityLut = imageObject.getSequenceItem(505, 0);
		if (modalityLut != null) {
			// With a modality LUT, the range comes from the table's entries, not from the stored
			// range.
			int[] lutData = getLutData(modalityLut);
			int minimum = Integer.MAX_VALUE;
			int maximum = Integer.MIN_VALUE;
			for (int value : lutData) {
				minimum = Math.min(minimum, value);
				maximum = Math.max(maximum, value);
			}
			return new DoubleRange(minimum, maximum);
		}
		double slope = imageObject.getElementValueDouble(490, 1.0);
		double intercept = imageObject.getElementValueDouble(489, 0.0);
		double first = slope * storedRange.getMinimumInteger() + intercept;
		double last = slope * storedRange.getMaximumInteger() + intercept;
		// A negative slope reverses the ends. Slope -1 over 0 to 255 gives -255 to 0.
		return new DoubleRange(Math.min(first, last), Math.max(first, last));
	}

	/**
	 * Real values are signed when the modality mapping can give a negative value; a VOI LUT then
	 * reads its first value mapped as signed.
	 */
	public static boolean isSignedModalityLutTransformOutputRange(ImageDicomValueAccessor imageObject) {
		return getRealPixelValueRange(imageObject).getMinimum() < 0;
	}

	/**
	 * The mapping function of one item of the VOI LUT sequence.
	 */
	public static TabularPixelDisplayValueMappingFunction createLookupTableMappingFunction(
			ImageDicomValueAccessor voiLutItem, int lookupTableIndex, boolean isInputSigned, DoubleRange realPixelValueRange) {
		// Element 507 is optional; when it is absent, an absent Optional is passed.
		LookupTable lookupTable = new LookupTable(getLutData(voiLutItem), getFirstValueMapped(voiLutItem, isInputSigned),
				Optional.fromNullable(voiLutItem.getElementValue(507)));
		return PixelDisplayValueMappingFunctionFactory.createTabularFunction(lookupTable, lookupTableIndex,
				realPixelValueRange);
	}

	/**
	 * @return the mapping functions of the image's VOI LUT sequence, in its order; empty when it has
	 *         none
	 */
	public static List getVoiLookupTableList(ImageDicomValueAccessor imageObject) {
		List lookupTables = new ArrayList();
		ImageDicomValueAccessor[] voiLutItems = imageObject.getSequence(510);
		if (voiLutItems == null) {
			return lookupTables;
		}
		// Both values are computed once and shared by every item.
		boolean isInputSigned = isSignedModalityLutTransformOutputRange(imageObject);
		DoubleRange realPixelValueRange = getRealPixelValueRange(imageObject);
		for (int i = 0; i < voiLutItems.length; i++) {
			lookupTables.add(createLookupTableMappingFunction(voiLutItems[i], i, isInputSigned, realPixelValueRange));
		}
		return lookupTables;
	}

	/**
	 * @return the LUT descriptor of a LUT item: number of entries, first value mapped, bits per
	 *         entry
	 */
	public static Integer[] getLutDescriptor(DicomValueAccessor lutItem) {
		Object[] descriptor = (Object[]) lutItem.getElementValue(506);
		Integer[] result = new Integer[descriptor.length];
		for (int i = 0; i < result.length; i++) {
			// Descriptor values may be any Number type.
			result[i] = ((Number) descriptor[i]).intValue();
		}
		return result;
	}

	/**
	 * @return the LUT data of a LUT item, each entry an unsigned value of up to 16 bits
	 */
	public static int[] getLutData(DicomValueAccessor lutItem) {
		Object[] data = (Object[]) lutItem.getElementValue(509);
		int[] result = new int[data.length];
		for (int i = 0; i < result.length; i++) {
			// Entries read back as negative are restored to 16 bit unsigned, so -1 becomes 65535.
			result[i] = ((Number) data[i]).intValue() & 0xFFFF;
		}
		return result;
	}

	/**
	 * The first value mapped is stored unsigned; it is signed when the values it maps are.
	 */
	private static int getFirstValueMapped(DicomValueAccessor lutItem, boolean isInputSigned) {
		int firstValueMapped = getLutDescriptor(lutItem)[1].intValue();
		// The cast reads the low 16 bits as signed. 64512 becomes -1024 for signed input and stays
		// 64512 otherwise.
		return isInputSigned ? (short) firstValueMapped : firstValueMapped;
	}
}
