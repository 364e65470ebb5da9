/*
 * Search result describing a CT series by optional orientation, contrast, slice thickness and
 * window-level criteria. Construction builds a label from the non-null criteria and adds weighted
 * points to the inherited matching weight. matches uses only the dataset check when isComplete
 * holds. Otherwise it rejects scout series and checks modality, each set criterion and then slice
 * thickness. THINNEST and THICKEST compare the series against the best of all compatible series.
 * equals and hashCode extend the superclass versions with the four criteria.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.LabeledEnum.LabeledEnumUtils;

import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class SeriesMatchResult extends SearchResultBase
{
	/**
	 * Orientation counts five times as much as each of the other three criteria.
	 */
	private static final int ORIENTATION_WEIGHT = 5;
	private static final int CONTRAST_WEIGHT = 1;
	private static final int THICKNESS_WEIGHT = 1;
	private static final int LEVEL_WEIGHT = 1;
	private final ViewOrientation orientation;
	private final ContrastPresence contrast;
	private final DatasetTypeSliceThickness thickness;
	private final ViewWindowLevel windowLevel;
	private final String label;

	public SeriesMatchResult(
		Match match,
		ViewOrientation orientation,
		ContrastPresence contrast,
		DatasetTypeSliceThickness thickness,
		ViewWindowLevel windowLevel)
	{
		super(match);
		this.orientation = orientation;
		this.contrast = contrast;
		this.thickness = thickness;
		this.windowLevel = windowLevel;
		label = buildLabel(orientation, contrast, thickness, windowLevel);
		// computeScore starts from getMatchingWeight, so the criteria points add to whatever
		// weight is held at this point.
		setMatchingWeight(computeScore());
	}

	/**
	 * Example: base weight 2 with orientation and contrast set gives 2 + 5 + 1 = 8; with every
	 * criterion null the base weight is returned unchanged.
	 */
	private int computeScore()
	{
		int score = getMatchingWeight();
		if (getOrientation() != null)
		{
			score += ORIENTATION_WEIGHT;
		}
		if (getContrast() != null)
		{
			score += CONTRAST_WEIGHT;
		}
		if (getWindowLevel() != null)
		{
			score += LEVEL_WEIGHT;
		}
		if (getThickness() != null)
		{
			score += THICKNESS_WEIGHT;
		}
		return score;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	public boolean isComplete()
	{
		return areCriteriaEmpty(
			new Object[]
				{
					getOrientation(), getContrast(), getThickness(), getWindowLevel()
				});
	}

	@Override
	public boolean matches(ViewContext context, Collection allCompatible, SeriesInfo series)
	{
		if (isComplete())
		{
			// This branch skips the scout, modality, criteria and thickness checks.
			return matchesDataset(true, context);
		}
		if (DicomContrastUtilities.isScoutSeries(context))
		{
			return false;
		}
		if (!matchesSeries(context))
		{
			return false;
		}
		// Thickness is checked last and only when set; THINNEST and THICKEST scan all of
		// allCompatible.
		if (getThickness() != null)
		{
			if (!matchesSliceThickness(getThickness(), context, allCompatible))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Requires CT modality, then each non-null criterion must match the context. Both passing
	 * paths end in matchesDataset(true, context).
	 */
	private boolean matchesSeries(ViewContext context)
	{
		if (!(DicomContrastUtilities.isModality(NameFormatter.CT, context)))
		{
			return false;
		}
		if (getOrientation() != null)
		{
			if (!DicomContrastUtilities.isInOrientation(getOrientation(), context))
			{
				return false;
			}
		}
		if (getContrast() != null)
		{
			if (!DicomContrastUtilities.matchesContrastPresence(
				getContrast(),
				context.getMiddleValueAccessor()))
			{
				return false;
			}
		}
		if (getWindowLevel() != null)
		{
			if (!DicomContrastUtilities.matchesWindowLevel(
				getWindowLevel(),
				context))
			{
				return false;
			}
		}
		return matchesDataset(true, context);
	}

	public ViewOrientation getOrientation()
	{
		return orientation;
	}

	public ContrastPresence getContrast()
	{
		return contrast;
	}

	public DatasetTypeSliceThickness getThickness()
	{
		return thickness;
	}

	public ViewWindowLevel getWindowLevel()
	{
		return windowLevel;
	}

	/**
	 * Parts appear in the order orientation, thickness, contrast, window level, each followed by a
	 * space that trim removes at the end. With only orientation and contrast set, the result is
	 * the orientation label, one space, and the contrast label.
	 */
	private static String buildLabel(
		ViewOrientation orientation,
		ContrastPresence contrast,
		DatasetTypeSliceThickness thickness,
		ViewWindowLevel windowLevel)
	{
		StringBuilder str = new StringBuilder();
		if (orientation != null)
		{
			str.append(orientation.getUiLabel()).append(' ');
		}
		if (thickness != null)
		{
			str.append(thickness.getUiLabel()).append(' ');
		}
		if (contrast != null)
		{
			str.append(contrast.getUiLabel()).append(' ');
		}
		if (windowLevel != null)
		{
			str.append(windowLevel.getUiLabel());
		}
		return str.toString().trim();
	}

	@Override
	public String getViewTypeLabel()
	{
		return LabeledEnumUtils.getShortLabel(orientation);
	}

	/**
	 * Builds up to two blocks: description, date and time on the first line, then a "Match:"
	 * block. Either block is dropped when its parts are all blank.
	 */
	@Override
	public String makeViewOptionsLabel(
		String currentDatasetType,
		String seriesDescription,
		String seriesDate,
		String seriesTime,
		String viewType)
	{
		StringBuilder result = new StringBuilder();

		String sliceThickness = LabeledEnumUtils.getShortLabel(getThickness());
		String windowLevelPreset = LabeledEnumUtils.getShortLabel(getWindowLevel());
		// The orientation short label is used only when currentDatasetType is non-blank.
		String prefix =
			StringUtils.isBlank(currentDatasetType)
				? null
				: LabeledEnumUtils.getShortLabel(getOrientation());
		String value1 = joinNonBlank(seriesDescription, seriesDate, seriesTime);
		String value2 =
			buildMatchLabel(
				prefix,
				sliceThickness,
				LabeledEnumUtils.getShortLabel(getContrast()),
				windowLevelPreset,
				viewType);
		// The newline is added only after a non-empty first block; if the second block is empty,
		// the final trim removes it.
		if (value1.length() > 0)
		{
			result.append(value1).append('\n');
		}
		if (value2.length() > 0)
		{
			result.append(value2);
		}
		return result.toString().trim();
	}

	/**
	 * Joins the non-blank values with single spaces; all blank gives an empty string.
	 */
	private static String joinNonBlank(String value1, String value2, String value3)
	{
		StringBuffer result = new StringBuffer();
		if (!StringUtils.isBlank(value1))
		{
			result.append(value1).append(' ');
		}
		if (!StringUtils.isBlank(value2))
		{
			result.append(value2).append(' ');
		}
		if (!StringUtils.isBlank(value3))
		{
			result.append(value3);
		}
		return result.toString().trim();
	}

	/**
	 * The "Match:" header line is inserted only when at least one part is non-blank, so all blank
	 * parts give an empty string.
	 */
	private static String buildMatchLabel(
		String prefix,
		String sliceThickness,
		String contrast,
		String windowLevelPreset,
		String viewType)
	{
		StringBuffer match = new StringBuffer();
		if (!StringUtils.isBlank(prefix))
		{
			match.append(prefix).append(' ');
		}
		if (!StringUtils.isBlank(sliceThickness))
		{
			match.append(sliceThickness).append(' ');
		}
		if (!StringUtils.isBlank(contrast))
		{
			match.append(contrast).append(' ');
		}
		if (!StringUtils.isBlank(windowLevelPreset))
		{
			match.append(windowLevelPreset).append(' ');
		}
		if (!StringUtils.isBlank(viewType))
		{
			match.append(viewType);
		}
		if (match.length() > 0)
		{
			match.insert(0, "Match:\n");
		}
		return match.toString().trim();
	}

	/**
	 * For THINNEST or THICKEST, the context must be the same dataset as the best compatible
	 * series. For other values, every central image must have the pixel value measures element and
	 * a thickness within range; Double.MAX_VALUE is passed as the default thickness. An empty
	 * central-image list returns true.
	 */
	public boolean matchesSliceThickness(
		DatasetTypeSliceThickness sliceThickness,
		ViewContext context,
		Collection allCompatible)
	{
		assert sliceThickness != null;

		if (sliceThickness == DatasetTypeSliceThickness.THINNEST)
		{
			return SeriesDatasetType.isSameDataset(context, findBestSeries(allCompatible, true));
		}
		if (sliceThickness == DatasetTypeSliceThickness.THICKEST)
		{
			return SeriesDatasetType.isSameDataset(context, findBestSeries(allCompatible, false));
		}

		for (ImageId imageId : (Iterable<ImageId>) context.getCentralImageIds())
		{
			ImageDicomValueAccessor values = context.getHeader().getValueAccessor(imageId);
			if (!hasPixelValueMeasures(values))
			{
				return false;
			}
			if (!sliceThickness.isWithinRange(getSliceThickness(values, Double.MAX_VALUE)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Skips contexts that fail matchesSeries or lack the measures element. Returns null when none
	 * qualify.
	 */
	private ViewContext findBestSeries(Collection allCompatible, boolean forThinnest)
	{
		ViewContext bestMatch = null;
		// Double.MIN_VALUE is the smallest positive double, so for the thickest search any larger
		// positive thickness beats the start.
		double bestThickness = forThinnest ? Double.MAX_VALUE : Double.MIN_VALUE;
		for (Iterator iterator = allCompatible.iterator(); iterator.hasNext();)
		{
			ViewContext current = (ViewContext)iterator.next();
			if (!matchesSeries(current))
			{
				continue;
			}
			ImageDicomValueAccessor middleValues = current.getMiddleValueAccessor();
			if (!hasPixelValueMeasures(middleValues))
			{
				continue;
			}
			// The current best is passed as the default; a value equal to the best never replaces
			// it.
			double thickness = getSliceThickness(middleValues, bestThickness);
			// For thinnest, only a strictly smaller thickness wins; for thickest, only a strictly
			// larger one, so ties keep the earlier series. Example, thinnest over 3, 1, 1: the
			// second wins and the third does not replace it.
			if (!(forThinnest ? thickness >= bestThickness : thickness <= bestThickness))
			{
				bestMatch = current;
				bestThickness = thickness;
			}
		}
		return bestMatch;
	}

	/**
	 * Both thickness paths require this element before reading a slice thickness.
	 */
	private static boolean hasPixelValueMeasures(ImageDicomValueAccessor values)
	{
		return DicomValueAccessorUtilities
			.getPixelValueMeasuresAccessor(values)
			.hasElement(205);
	}

	private static double getSliceThickness(ImageDicomValueAccessor values, double defaultThickness)
	{
		return ImagingDicomUtils.getSliceThickness(values, defaultThickness);
	}

	@Override
	public int hashCode()
	{
		// Uses the same four fields as equals, with null counted as 0, so equal objects hash
		// alike.
		int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + ((contrast == null) ? 0 : contrast.hashCode());
		result = (prime * result) + ((thickness == null) ? 0 : thickness.hashCode());
		result = (prime * result) + ((orientation == null) ? 0 : orientation.hashCode());
		result = (prime * result) + ((windowLevel == null) ? 0 : windowLevel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		// An instance of a different runtime class, such as a subclass, is never equal.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		SeriesMatchResult other = (SeriesMatchResult)obj;
		if (contrast == null)
		{
			if (other.contrast != null)
			{
				return false;
			}
		}
		else if (!contrast.equals(other.contrast))
		{
			return false;
		}
		if (thickness == null)
		{
			if (other.thickness != null)
			{
				return false;
			}
		}
		else if (!thickness.equals(other.thickness))
		{
			return false;
		}
		if (orientation == null)
		{
			if (other.orientation != null)
			{
				return false;
			}
		}
		else if (!orientation.equals(other.orientation))
		{
			return false;
		}
		if (windowLevel == null)
		{
			if (other.windowLevel != null)
			{
				return false;
			}
		}
		else if (!windowLevel.equals(other.windowLevel))
		{
			return false;
		}
		return true;
	}
}
