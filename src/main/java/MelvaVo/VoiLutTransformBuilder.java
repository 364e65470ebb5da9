/*
 * Builds labelled LutPreset lists for an image from three sources: the VOI LUTs that the render
 * source provides, the series' stored window levels, and the user's presets in a
 * SeriesViewDescription. Each window level is paired with the image's pixel-to-display mapping
 * function to make a VoiLutTransform that also carries the window level's explanation. The mapping
 * function is fetched from the render source on every call.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.VoiLutTransform;

import java.util.Iterator;
import java.util.List;

/**
 * Converts WindowLevel objects into labelled VoiLutTransform presets for a
 * given image.
 */
public class VoiLutTransformBuilder
{
	public static final String DICOM_LABEL = "DICOM";
	private static final String FULL_RANGE_LABEL="Full Range";

	private final ImageSeries sourceLut;
	private final ImageRenderSource mappingProvider;

	public VoiLutTransformBuilder(
			final ImageSeries series,
			final ImageRenderSource provider)
	{
		this.sourceLut = Preconditions.checkNotNull(series);
		this.mappingProvider = Preconditions.checkNotNull(provider);
	}

	public Optional getOptionalTransform(final SeriesViewDescription description, final ImageId imageId)
	{
		// A description with an explicit window-level setting yields no transform. Only otherwise
		// is its own window level converted.
		if (description.getWindowLevelSetting() != null)
		{
			return Optional.absent();
		}

		return Optional.fromNullable(createTransform(description.getWindowLevel().getWindowLevel(), getMappingFunction(imageId)));
	}

	public ImmutableList buildTransforms(final ImageId imageId) {
		final ImmutableList lutList = mappingProvider.getImages(imageId);
		// Numbers are added to labels only when there is more than one LUT to tell apart.
		final boolean hasMultipleLutSource = (lutList.size() > 1);
		int i = 0;
		final ImmutableList.Builder builder = ImmutableList.builder();
		for (Iterator lutListIterator = lutList.iterator(); lutListIterator
				.hasNext();) {
			final VoiLutTransform lutTransform = (VoiLutTransform) lutListIterator
					.next();
			final Optional voiLutExplanation = lutTransform
					.getExplanation();
			// The counter advances for every LUT, so labels reflect position. For two LUTs where
			// only the first has an explanation, the labels are DICOM plus that explanation, then
			// DICOM 2.
			final String transformLabel = describeTransform(voiLutExplanation, hasMultipleLutSource, ++i);
			builder.add(new LutPreset(lutTransform, transformLabel));
		}
		return builder.build();
	}

	private static String describeTransform(final Optional voiLutExplanation,
											final boolean hasMultipleLutSource, final int i) {
		final String transformLabel;
		// An explanation always takes priority, and a single unexplained LUT is labelled just
		// DICOM.
		if (voiLutExplanation.isPresent())
		{
			transformLabel = DICOM_LABEL + " " + voiLutExplanation.get();
		}
		else
		{
			if (!hasMultipleLutSource) {
				transformLabel = DICOM_LABEL;
			} else {
				transformLabel = DICOM_LABEL + " " + i;
			}
		}
		return transformLabel;
	}

	public ImmutableList getSourceTransforms(final ImageId imageId) {
		// convertAll reads the series' window levels as WindowLevelPreset entries, and each entry
		// keeps its own label and order.
		final List wvList = ImmutableList.copyOf(sourceLut
				.getWindowLevels(imageId));
		return convertAll(wvList, getMappingFunction(imageId));
	}

	public LutPreset getFullRangeTransform(final ImageId imageId)
	{
		// Uses the series' default window level but always labels it Full Range.
		final WindowLevel defaultWindowLevel = sourceLut.getDefaultWindowLevel(imageId);
		final VoiLutTransform transform = createTransform(defaultWindowLevel, getMappingFunction(imageId));
		return new LutPreset(transform, FULL_RANGE_LABEL);
	}

	public ImmutableList getRangeTransforms(final SeriesViewDescription description, final ImageId imageId)
	{
		final List userPresets = description.getWindowLevelPresets();
		// With no user presets, the mapping function is never fetched.
		if (userPresets.isEmpty())
		{
			return ImmutableList.of();
		}
		final ImmutableList transforms = convertAll(userPresets, getMappingFunction(imageId));
		return transforms;
	}

	private PixelDisplayValueMappingFunction getMappingFunction(final ImageId imageId)
	{
		final PixelDisplayValueMappingFunction mappingFunction = mappingProvider.getLut(imageId).getMappingFunction();
		return mappingFunction;
	}

	private static ImmutableList convertAll(
			final Iterable list,
			final PixelDisplayValueMappingFunction mappingFunction)
	{
		final ImmutableList.Builder transforms = ImmutableList.builder();
		for (final Iterator listIterator = list.iterator(); listIterator.hasNext();)
		{
			final WindowLevelPreset entry = (WindowLevelPreset) listIterator.next();
			// Presets without a window level are skipped, so the result can be shorter than the
			// input.
			if (entry.getWindowLevel() == null)
			{
				continue;
			}
			transforms.add(convertEntry(entry, mappingFunction));
		}
		return transforms.build();
	}

	private static LutPreset convertEntry(
			final WindowLevelPreset entry,
			final PixelDisplayValueMappingFunction mappingFunction)
	{
		final VoiLutTransform transform = createTransform(entry.getWindowLevel(), mappingFunction);
		// Keeps the preset's label and order. Only the DICOM and Full Range presets use the
		// two-argument LutPreset constructor.
		return new LutPreset(transform, entry.getLabel(), entry.getOrder());
	}

	private static VoiLutTransform createTransform(final WindowLevel fullRangeVoi, final PixelDisplayValueMappingFunction mappingFunction)
	{
		final VoiLutTransform transform;
		final Optional voiLutExplanation = fullRangeVoi.getExplanation();
		transform = new VoiLutTransform(mappingFunction, fullRangeVoi, voiLutExplanation);
		return transform;
	}
}
