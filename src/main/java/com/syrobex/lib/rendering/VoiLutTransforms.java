/*
 * Builds the mapping-function and window-level pairs offered for an image from its DICOM values.
 * Colour images get one linear transform. Monochrome images get either sigmoid or linear
 * transforms, one per median window level across all given images, or one tabular transform per
 * item of sequence 0x1FE, and those tabular transforms share a window spanning the real pixel
 * value range. A private builder collects the transforms and the default function, and the default
 * must be set before build.
 */
package com.syrobex.lib.rendering;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.VoiLutFunction;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;
import com.syrobex.lib.rendering.util.WindowLevelUtils;
import com.syrobex.tools.lib.math.DoubleRange;

import java.util.Collection;
import java.util.List;

/**
 * Used to create the sequence VOI LUT Transform that embody the allowable
 * mapping functions and window levels for an image representation
 * <p/>
 */
public class VoiLutTransforms {

	/**
	 * Only the first image decides between colour and monochrome, and an empty list fails on
	 * get(0).
	 */
	public static VoiLutTransformResult getVoiLutTransforms(List<ImageDicomValueAccessor> imageDicomList) {
		ImageDicomValueAccessor imageDicom = imageDicomList.get(0);
		if (ImagingDicomUtils.isMonochrome(imageDicom)) {
			return createMonochromeTransforms(imageDicomList);
		}
		return createTrueColorTransform(imageDicom);
	}

	private static VoiLutTransformResult createMonochromeTransforms(List<ImageDicomValueAccessor> imageDicomList) {
		ImageDicomValueAccessor imageDicom = imageDicomList.get(0);

		// Sigmoid is tested first, so it wins even when the image also carries the lookup table
		// elements.
		if (isSigmoidFunction(imageDicom)) {
			return createSigmoidTransforms(imageDicomList);
		}

		if (isTabularFunction(imageDicom)) {
			return createTabularTransforms(imageDicom);
		}

		return createLinearTransforms(imageDicomList);
	}

	private static boolean isSigmoidFunction(ImageDicomValueAccessor imageDicom) {
		return ImagingDicomUtils.getVoiLutFunction(imageDicom) == VoiLutFunction.SIGMOID;
	}

	private static boolean isTabularFunction(ImageDicomValueAccessor imageDicom) {
		// The tabular path needs both element 0X1DC and a non-null first item in sequence 0x1FE.
		if (!imageDicom.hasElement(0X1DC)) {
			return false;
		}

		return hasVoiLutSequence(imageDicom);
	}

	private static boolean hasVoiLutSequence(ImageDicomValueAccessor imageDicom) {
		return imageDicom.getSequenceItem(0x1FE, 0) != null;
	}

	private static VoiLutTransformResult createSigmoidTransforms(List<ImageDicomValueAccessor> imageDicomList) {
		PixelDisplayValueMappingFunction sigmoidMappingFunction = PixelDisplayValueMappingFunctionFactory.createSigmoidFunction();
		return createFunctionalTransforms(imageDicomList, sigmoidMappingFunction);
	}

	private static VoiLutTransformResult createLinearTransforms(List<ImageDicomValueAccessor> imageDicomList) {
		PixelDisplayValueMappingFunction linearMappingFunction = PixelDisplayValueMappingFunctionFactory.createLinearFunction();
		return createFunctionalTransforms(imageDicomList, linearMappingFunction);
	}

	private static VoiLutTransformResult createFunctionalTransforms(List<ImageDicomValueAccessor> imageDicomList,
																																 PixelDisplayValueMappingFunction pixelDisplayValueMappingFunction) {

		// One transform is made per window level; an empty list leaves a result with the default
		// function and no transforms.
		ImmutableList windowLevels = WindowLevelUtils.computeMedianDicomWindowLevels(imageDicomList);

		Builder voiLutTransformResultBuilder = new Builder();
		voiLutTransformResultBuilder.setDefaultMappingFunction(pixelDisplayValueMappingFunction);

		for (Object windowLevelObj : windowLevels) {
			WindowLevel windowLevel = (WindowLevel) windowLevelObj;
			voiLutTransformResultBuilder.addTransform(new VoiLutTransform(pixelDisplayValueMappingFunction, windowLevel,
																																		windowLevel.getExplanation()));
		}
		return voiLutTransformResultBuilder.build();
	}

	private static VoiLutTransformResult createTabularTransforms(ImageDicomValueAccessor imageDicom) {

		boolean isOutPutSigned = RenderingDicomUtils.isSignedModalityLutTransformOutputRange(imageDicom);
		//a natural window level to start from would be based on the range of possible inputs
		//that may come after the modality lut mapping
		DoubleRange mlPixelRepresentedValueRange = RenderingDicomUtils.getRealPixelValueRange(imageDicom);
		// This same window, covering the whole real pixel value range, is shared by every table.
		WindowLevel naturalWindowLevel = WindowLevel.createWindowLevelFromRange(mlPixelRepresentedValueRange.getMinimum(),
																																						mlPixelRepresentedValueRange.getMaximum());

		ImageDicomValueAccessor[] voiLutSequenceItems = imageDicom.getSequence(0x1FE);

		Builder voiLutTransformResultBuilder = new Builder();
		List<VoiLutTransform> voiLutTransforms = Lists.newArrayList();
		int index = 0;
		// Each item gets its zero-based position in sequence order, which is passed to the table
		// factory.
		for (ImageDicomValueAccessor voiLutSequenceItem : voiLutSequenceItems) {
			PixelDisplayValueMappingFunctionFactory.TabularPixelDisplayValueMappingFunction displayValueMappingFunction = RenderingDicomUtils.createLookupTableMappingFunction(
					voiLutSequenceItem,
					index++,
					isOutPutSigned,
					mlPixelRepresentedValueRange
			);
			voiLutTransforms.add(new VoiLutTransform(displayValueMappingFunction, naturalWindowLevel, displayValueMappingFunction.getLookupTableExplanation()));
		}
		voiLutTransformResultBuilder.addAllTransforms(voiLutTransforms);
		// The first table's function becomes the default, and this path was only chosen after a
		// first sequence item was found.
		voiLutTransformResultBuilder.setDefaultMappingFunction(voiLutTransforms.get(0).getMappingFunction());

		return voiLutTransformResultBuilder.build();
	}

	private static VoiLutTransformResult createTrueColorTransform(ImageDicomValueAccessor imageDicom) {
		PixelDisplayValueMappingFunction linearMappingFunction = PixelDisplayValueMappingFunctionFactory.createLinearFunction();
		WindowLevel windowLevel = WindowLevelUtils.getTrueColorWindowLevel(imageDicom);
		// The explanation is Optional.absent() rather than null because the transform constructor
		// rejects null.
		VoiLutTransform voiLutTransform = new VoiLutTransform(linearMappingFunction, windowLevel, Optional.absent());

		ImmutableList voiLutTransforms = ImmutableList.of(voiLutTransform);
		// Colour images skip the builder, and their single linear function is also the default.
		VoiLutTransformResult result = new VoiLutTransformResult(linearMappingFunction, voiLutTransforms);
		return result;
	}

	/**
	 * Collects transforms and a default mapping function into a {@link VoiLutTransformResult}.
	 */
	private static class Builder {

		private final List<VoiLutTransform> mVoiLutTransforms = Lists.newArrayList();
		/**
		 * Stays null until set, and build passes it to a constructor that rejects null, so
		 * setDefaultMappingFunction must run before build.
		 */
		private PixelDisplayValueMappingFunction mDefaultMappingFunction;

		public void setDefaultMappingFunction(PixelDisplayValueMappingFunction defaultMappingFunction) {
			mDefaultMappingFunction = defaultMappingFunction;
		}

		public void addTransform(VoiLutTransform transform) {
			mVoiLutTransforms.add(transform);
		}

		public void addAllTransforms(Collection<VoiLutTransform> transforms) {
			mVoiLutTransforms.addAll(transforms);
		}

		public VoiLutTransformResult build() {
			// The copy keeps the result independent of any later additions to this builder.
			return new VoiLutTransformResult(mDefaultMappingFunction, ImmutableList.copyOf(mVoiLutTransforms));
		}
	}
}
