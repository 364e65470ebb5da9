package com.syrobex.lib.rendering.util;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.PixelValueUtils;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.PercentileValueAccessor;
import com.syrobex.lib.imaging.VoiLutFunction;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.IntRange;

/**
 * Helpers that choose a default window level for DICOM images, from the DICOM window elements,
 * histogram percentiles or the real pixel value range.
 */
public class WindowLevelUtils {

	/**
	 * Wires the fallback chain to concrete sources. The histogram step always uses the MEDIUM
	 * contrast preset.
	 */
	public static WindowLevel getDefaultWindowLevel(final ImageDicomValueAccessor dicomValueAccessor,
			final List imageSetDicomValueAccessors, final List imageSetPercentileValueAccessors) {
		return getDefaultWindowLevel(new WindowLevelProvider() {

			@Override
			public WindowLevel getDicomWindowLevel() {
				return getDefaultDicomWindowLevel(dicomValueAccessor, imageSetDicomValueAccessors);
			}

			@Override
			public WindowLevel getHistogramWindowLevel() {
				return computeMedianHistogramWindowLevel(imageSetPercentileValueAccessors, ContrastPreset.MEDIUM);
			}

			@Override
			public WindowLevel getFullRangeWindowLevel() {
				return computeFullRangeWindowLevel(imageSetDicomValueAccessors);
			}

		});
	}

	/**
	 * The providers are asked in order: DICOM first, then histogram, then full range. The first
	 * non-null result wins, and later providers are never called once one succeeds. The full range
	 * result is returned as is, even if null.
	 */
	public static WindowLevel getDefaultWindowLevel(WindowLevelProvider providers) {

		WindowLevel result = providers.getDicomWindowLevel();
		if (result != null)
			return result;

		result = providers.getHistogramWindowLevel();
		if (result != null)
			return result;

		return providers.getFullRangeWindowLevel();
	}

	/**
	 * Default DICOM windowLevel.
	 * 
	 * @param viewedDicomValueAccessor
	 *            Viewed DicomValueAccessor
	 * @param imageSetDicomValueAccessors
	 *            All ImageSet DicomValueAccessors
	 * @return Default Window Level
	 */
	public static WindowLevel getDefaultDicomWindowLevel(ImageDicomValueAccessor viewedDicomValueAccessor,
			List imageSetDicomValueAccessors) {
		// Only monochrome images use VOI LUT or window elements. Any other image gets a range over
		// its pixel data type.
		if (ImagingDicomUtils.isMonochrome(viewedDicomValueAccessor)) {
			WindowLevel result = getTabularVoiLutWindowLevel(viewedDicomValueAccessor);
			if (result != null)
				return result;

			return computeMedianDicomWindowLevel(imageSetDicomValueAccessors);
		} else {
			return getTrueColorWindowLevel(viewedDicomValueAccessor);
		}
	}

	/**
	 * Return a range over the PixelDataType for true color images, falling back to the pixel value range, then to
	 * 0..255 if neither is present.
	 * 
	 * @param dicomValueAccessor
	 *            DicomValueAccessor
	 * @return True Color WindowLevel
	 */
	public static WindowLevel getTrueColorWindowLevel(DicomValueAccessor dicomValueAccessor) {
		IntRange range = PixelValueUtils.getPixelDataTypeRange(dicomValueAccessor);
		if (range == null) {
			range = PixelValueUtils.getPixelValueRange(dicomValueAccessor);
		}
		if (range == null) {
			range = new IntRange(0, 255);
		}
		return WindowLevel.createWindowLevelFromRange(range.getMinimumDouble(), range.getMaximumDouble());
	}

	public static WindowLevel getTabularVoiLutWindowLevel(ImageDicomValueAccessor dicomValueAccessor) {
		// A sigmoid VOI LUT function gives no tabular window, so the caller falls back to the
		// median DICOM window elements.
		if (ImagingDicomUtils.getVoiLutFunction(dicomValueAccessor) == VoiLutFunction.SIGMOID) {
			return null;
		}
		ImageDicomValueAccessor voiLutAccessor = DicomValueAccessorUtilities.getVoiLutAccessor(dicomValueAccessor);
		// first item of the VOI LUT sequence
		Object voiLutParentItem = voiLutAccessor.getSequenceItem(510, 0);
		// No VOI LUT sequence item means no tabular LUT applies. The null result sends the caller
		// on to the window width and centre elements.
		if (voiLutParentItem == null) {
			return null;
		}

		// When a tabular LUT is present, the window covers the image's whole real pixel value
		// range.
		return getFullRangeWindowLevel(dicomValueAccessor);
	}

	/**
	 * Compute the median DICOM WindowLevel
	 * 
	 * @param imageSetDicomValueAccessors
	 *            Dicom ImageSet Value Accessors
	 * @return Median DICOM WindowLevel
	 */
	public static WindowLevel computeMedianDicomWindowLevel(List imageSetDicomValueAccessors) {
		return computeMedianDicomWindowLevel(imageSetDicomValueAccessors, 0);
	}

	/**
	 * Compute the median DICOM WindowLevels
	 * 
	 * @param imageSetDicomValueAccessors
	 *            Dicom ImageSet Value Accessors
	 * @return Median DICOM WindowLevels
	 */
	public static ImmutableList computeMedianDicomWindowLevels(List imageSetDicomValueAccessors) {
		ImmutableList.Builder result = ImmutableList.builder();
		// The count comes only from the first accessor and assumes all images carry the same
		// number of windows. An empty list throws here. Returns an empty list when the first image
		// lacks either width or centre.
		int count = countWindowLevel((ImageDicomValueAccessor) imageSetDicomValueAccessors.get(0));

		for (int i = 0; i < count; i++) {
			result.add(computeMedianDicomWindowLevel(imageSetDicomValueAccessors, i));
		}
		return result.build();
	}

	private static int countWindowLevel(ImageDicomValueAccessor viewedDicomValueAccessor) {
		ImageDicomValueAccessor voiLutDicomValueAccessor = DicomValueAccessorUtilities
				.getVoiLutAccessor(viewedDicomValueAccessor);
		double[] dicomWindowWidths = DicomUtils.getDoubleArray(voiLutDicomValueAccessor,
				488);
		double[] dicomWindowCentres = DicomUtils.getDoubleArray(voiLutDicomValueAccessor,
				487);

		if (dicomWindowWidths != null && dicomWindowCentres != null) {
			// The count follows the widths. A shorter centre array makes the later indices return
			// null per image in getDicomElementWindowLevel.
			return dicomWindowWidths.length;
		}

		return 0;
	}

	/**
	 * Compute the median DICOM window level. Not recommended to compute the median of non-unique window levels. Only valid if window levels
	 * are the same.
	 * 
	 * @param imageSetDicomValueAccessors
	 *            Dicom ImageSet Value Accessors
	 * @param windowLevelNumber
	 *            The window level number
	 * @return Median DICOM WindowLevel
	 */
	public static WindowLevel computeMedianDicomWindowLevel(List imageSetDicomValueAccessors, int windowLevelNumber) {
		List windowLevels = new ArrayList(imageSetDicomValueAccessors.size());

		for (Iterator i$ = imageSetDicomValueAccessors.iterator(); i$.hasNext();) {
			ImageDicomValueAccessor dicomValueAccessor = (ImageDicomValueAccessor) i$.next();

			WindowLevel windowLevel = getDicomElementWindowLevel(dicomValueAccessor, windowLevelNumber);
			// Images lacking the requested window index are skipped. If every image is skipped,
			// the median is null.
			if (windowLevel == null) {
				continue;
			}
			windowLevels.add(windowLevel);
		}

		return computeMedianWindow(windowLevels);
	}

	/**
	 * Return the WindowWidth and WindowCentre for given window level.
	 * 
	 * @param viewedDicomValueAccessor
	 *            DICOM image
	 * @param windowLevelNumber
	 *            The window level index.
	 * @return The requested WindowLevel with its explanation.
	 */
	private static WindowLevel getDicomElementWindowLevel(ImageDicomValueAccessor viewedDicomValueAccessor,
			int windowLevelNumber) {
		ImageDicomValueAccessor voiLutDicomValueAccessor = DicomValueAccessorUtilities
				.getVoiLutAccessor(viewedDicomValueAccessor);
		double[] dicomWindowWidths = DicomUtils.getDoubleArray(voiLutDicomValueAccessor,
				488);
		double[] dicomWindowCentres = DicomUtils.getDoubleArray(voiLutDicomValueAccessor,
				487);
		if (dicomWindowWidths == null || dicomWindowCentres == null) {
			return null;
		}
		// The index must exist in both arrays. For example, with 2 widths and 1 centre, index 1
		// yields null.
		if (windowLevelNumber > dicomWindowWidths.length - 1 || windowLevelNumber > dicomWindowCentres.length - 1) {
			return null;
		}

		// The stored DICOM width and centre are converted according to the VOI LUT function before
		// the window is built.
		VoiLutFunction method = ImagingDicomUtils.getVoiLutFunction(viewedDicomValueAccessor);
		return WindowLevel.createWindowLevelFromWidthCentre(WindowLevel.convertFromDicomWindowWidth(
				dicomWindowWidths[windowLevelNumber], method), WindowLevel.convertFromDicomWindowCentre(
				dicomWindowCentres[windowLevelNumber], method), getDicomWindowLevelExplanation(windowLevelNumber,
				voiLutDicomValueAccessor));
	}

	/**
	 * Return the explanation for this DICOM windowLevelNumber.
	 * 
	 * @param windowLevelNumber
	 *            The windowLevelNumber
	 * @param voiLutDicomValueAccessor
	 *            The voiLutDicomValueAccessor
	 * @return The explanation of windowLevelNumber.
	 */
	private static Optional getDicomWindowLevelExplanation(int windowLevelNumber,
			ImageDicomValueAccessor voiLutDicomValueAccessor) {
		String[] lutExplanation = DicomUtils.getStringArray(voiLutDicomValueAccessor,
				492);
		if (lutExplanation == null) {
			return Optional.absent();
		}
		// The explanation is optional per index. A missing array, a short array or a null entry
		// all give absent.
		if (windowLevelNumber > lutExplanation.length - 1) {
			return Optional.absent();
		}
		return Optional.fromNullable(lutExplanation[windowLevelNumber]);
	}

	/**
	 * Return the window level and window width.
	 * 
	 * @param viewedDicomValueAccessor
	 *            Dicom Image
	 * @return The window level.
	 */
	public static WindowLevel getDicomElementWindowLevel(ImageDicomValueAccessor viewedDicomValueAccessor) {
		return getDicomElementWindowLevel(viewedDicomValueAccessor, 0);
	}

	/**
	 * Compute the "full range" WindowLevel covering the real pixel value ranges of all the given images, or 0..1 if
	 * there are none.
	 * 
	 * @param dicomValueAccessors
	 *            DicomImages
	 * @return the full range WindowLevel
	 */
	public static WindowLevel computeFullRangeWindowLevel(List dicomValueAccessors) {
		// An empty list gives 0..1 rather than the MAX_VALUE sentinels below, which would form an
		// inverted range.
		if (dicomValueAccessors.isEmpty()) {
			return WindowLevel.createWindowLevelFromRange(0.0D, 1.0D);
		}

		// The sentinels give way to the first image's bounds. The result is the union of all image
		// ranges; for example, ranges 0..100 and -50..80 give -50..100.
		double lower = Double.MAX_VALUE;
		double upper = -Double.MAX_VALUE;
		for (Iterator i$ = dicomValueAccessors.iterator(); i$.hasNext();) {
			ImageDicomValueAccessor dicomValueAccessor = (ImageDicomValueAccessor) i$.next();

			WindowLevel range = getFullRangeWindowLevel(dicomValueAccessor);
			lower = Math.min(lower, range.getLower());
			upper = Math.max(upper, range.getUpper());
		}

		return WindowLevel.createWindowLevelFromRange(lower, upper);
	}

	/**
	 * Compute the "full range" WindowLevel from the real pixel value range of the image.
	 * 
	 * @param dicomValueAccessor
	 *            DicomImage
	 * @return the full range WindowLevel
	 */
	public static WindowLevel getFullRangeWindowLevel(ImageDicomValueAccessor dicomValueAccessor) {
		DoubleRange range = RenderingDicomUtils.getRealPixelValueRange(dicomValueAccessor);
		return WindowLevel.createWindowLevelFromRange(range.getMinimum(), range.getMaximum());
	}

	/**
	 * Lowers and uppers get separate medians, so the result need not match any single input
	 * window. The explanation is taken from the first window only.
	 */
	private static WindowLevel computeMedianWindow(List windowLevels) {
		if (windowLevels.isEmpty()) {
			return null;
		}

		int size = windowLevels.size();
		double allLowers[] = new double[size];
		double allUppers[] = new double[size];

		for (int i = 0; i < allLowers.length; i++) {
			WindowLevel s = (WindowLevel) windowLevels.get(i);
			allLowers[i] = s.getLower();
			allUppers[i] = s.getUpper();
		}

		// Returns null for an empty list, which lets getDefaultWindowLevel move on to the next
		// provider.
		return WindowLevel.createWindowLevelFromRange(median(allLowers, size), median(allUppers, size),
				((WindowLevel) windowLevels.get(0)).getExplanation());
	}

	/**
	 * Compute the median of the first numberOfElements values. That part of the array is sorted in place.
	 * 
	 * @param inputArray
	 *            InputArray
	 * @param numberOfElements
	 *            NumberOfElements
	 * @return double Returns a median value.
	 */
	public static double median(double inputArray[], int numberOfElements) {
		if (numberOfElements < 1) {
			throw new IllegalArgumentException("median requires at least one element in the input array");
		}
		// Sorts the caller's array in place. Only the first numberOfElements entries take part.
		Arrays.sort(inputArray, 0, numberOfElements);

		if (numberOfElements % 2 == 1) {
			// odd number of elements, return the middle element
			return inputArray[numberOfElements / 2];
		}

		// return the average of the two middle elements
		int half = numberOfElements / 2;
		// For an even count the two middle values are averaged. For example, sorted {1, 3, 5, 9}
		// gives (3 + 5) / 2 = 4.
		return (inputArray[half] + inputArray[half - 1]) / 2.0D;
	}

	/**
	 * The lower and upper arrays are paired by index, so each index is one percentile window. Both
	 * arrays must keep the same length and order.
	 */
	public static final String HISTOGRAM_LOWER_PERCENTILE_KEY[] = { "P10", "P05", "P01" };
	public static final String HISTOGRAM_UPPER_PERCENTILE_KEY[] = { "P90", "P95", "P99" };

	/**
	 * @param percentileAccessors accessors without the lower and upper percentiles of the given preset are skipped.
	 */
	public static WindowLevel computeMedianHistogramWindowLevel(List percentileAccessors, ContrastPreset preset) {
		List windowLevels = new ArrayList(percentileAccessors.size());

		for (Iterator i$ = percentileAccessors.iterator(); i$.hasNext();) {
			PercentileValueAccessor percentileAccessor = (PercentileValueAccessor) i$.next();

			// The percentile index depends only on the preset, not on the accessor.
			int keyIndex = preset.getPercentileIndex();

			// Accessors missing either bound of the pair are left out of the median entirely.
			if (!hasRequiredPercentiles(percentileAccessor, keyIndex)) {
				continue;
			}

			windowLevels.add(WindowLevel.createWindowLevelFromRange(percentileAccessor
					.getPercentileValue(HISTOGRAM_LOWER_PERCENTILE_KEY[keyIndex]), percentileAccessor
					.getPercentileValue(HISTOGRAM_UPPER_PERCENTILE_KEY[keyIndex])));
		}

		return computeMedianWindow(windowLevels);
	}

	private static boolean hasRequiredPercentiles(PercentileValueAccessor percentileAccessor, int keyIndex) {
		// True only when both the lower and upper percentile of the pair are present.
		return !(!percentileAccessor.hasPercentile(HISTOGRAM_LOWER_PERCENTILE_KEY[keyIndex]) || !percentileAccessor
				.hasPercentile(HISTOGRAM_UPPER_PERCENTILE_KEY[keyIndex]));
	}

	/**
	 * Matches either the lower or the upper key and returns their shared index, or -1 when neither
	 * matches.
	 */
	static int findPercentileIndex(String percentileKey) {
		assert HISTOGRAM_LOWER_PERCENTILE_KEY.length == HISTOGRAM_UPPER_PERCENTILE_KEY.length;

		for (int i = 0; i < HISTOGRAM_LOWER_PERCENTILE_KEY.length; i++) {
			if (HISTOGRAM_LOWER_PERCENTILE_KEY[i].equals(percentileKey)
					|| HISTOGRAM_UPPER_PERCENTILE_KEY[i].equals(percentileKey)) {
				return i;
			}
		}

		return -1;
	}

	public static enum ContrastPreset {
		/**
		 * Each preset is looked up by its upper key. Reordering the key arrays changes which
		 * window a preset uses.
		 */
		LOW(WindowLevelUtils.HISTOGRAM_UPPER_PERCENTILE_KEY[0]), MEDIUM(
				WindowLevelUtils.HISTOGRAM_UPPER_PERCENTILE_KEY[1]), HIGH(
				WindowLevelUtils.HISTOGRAM_UPPER_PERCENTILE_KEY[2]);

		private final int mPercentileIndex;

		ContrastPreset(String description) {
			mPercentileIndex = WindowLevelUtils.findPercentileIndex(description);
		}

		final int getPercentileIndex() {
			return mPercentileIndex;
		}
	}
	
	/**
	 * Each method may return null to defer to the next source in getDefaultWindowLevel.
	 */
	public static interface WindowLevelProvider {
		public WindowLevel getDicomWindowLevel();
		public WindowLevel getHistogramWindowLevel();
		public WindowLevel getFullRangeWindowLevel();
	}
}
