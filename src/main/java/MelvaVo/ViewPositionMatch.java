/*
 * Search result that matches X-ray series by view position against a set of expected positions.
 * Its weight gets a fixed bonus when that set is not empty. matches rejects series of other
 * modalities. When the base class finds the expected set empty, it accepts without a position
 * check. Otherwise it rejects scout series and tests the position looked up from the middle image.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.ViewPosition;
import com.syrobex.datamodels.dicom.ViewPositionInspector;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.viewer.layout.protocol.manager.vieweditor.xray.ViewDirection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ViewPositionMatch extends SearchResultBase {
	private static final int multiViewBonus = 5;
	private final Set expectedPositions;
	private final String label;
	private final String viewTypeLabel;

	public ViewPositionMatch(String label, Match comparator, Collection expectedPositions) {
		super(comparator);
		this.expectedPositions = CollectionUtilities.finalSet(expectedPositions);
		this.label = label;
		viewTypeLabel = ViewDirection.getShortLabel(label);
		// Runs after super(comparator), so computeScore adds to whatever weight the base class
		// already holds. For example, a base weight of 10 becomes 15 when the expected set is not
		// empty.
		setMatchingWeight(computeScore());
	}

	private int computeScore() {
		int score = getMatchingWeight();
		if (!getExpectedPositions().isEmpty()) {
			score += multiViewBonus;
		}
		return score;
	}

	public Set getExpectedPositions() {
		return expectedPositions;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getViewTypeLabel() {
		return viewTypeLabel;
	}

	public boolean isMatchingExpected() {
		// Returns the base class's emptiness check on the expected set. When it is true, matches
		// skips the scout and position checks.
		return areCriteriaEmpty(new Object[]{getExpectedPositions()});
	}

	@Override
	public boolean matches(ViewContext context, Collection surroundingLayouts, SeriesInfo options) {
		if (!DicomContrastUtilities.isModality(NameFormatter.XRAY, context)) {
			return false;
		}
		if (isMatchingExpected()) {
			return matchesDataset(true, context);
		}

		// don't use scout series.
		if (DicomContrastUtilities.isScoutSeries(context)) {
			return false;
		}

		final ViewPosition position = ViewPositionInspector.lookup(context.getMiddleValueAccessor(), isMultiValued(context));
		return matchesDataset(getExpectedPositions().contains(position), context);
	}

	/**
	 * A series with one image always counts as multi-valued. Otherwise each image's element 97 is
	 * upper-cased and collected in a set. For example, "CC", "cc" and "MLO" give two distinct
	 * values, so the result is true, while all-empty values give false.
	 */
	public static boolean isMultiValued(ViewContext context) {
		SeriesHeader header = context.getHeader();
		if (header.getNumberOfImages() == 1) {
			return true;
		}
		final Set viewPositions = new HashSet();
		for (ImageId id : header.getImageIds()) {
			viewPositions.add(header.getValueAccessor(id).getElementValueString(97, "").toUpperCase());
		}
		return viewPositions.size() > 1;
	}

	/**
	 * Extends the base hash with the expected positions only. label and viewTypeLabel are left out
	 * of both hashCode and equals.
	 */
	@Override
	public int hashCode() {
		int prime = 31;
		int result = super.hashCode();
		result = prime * result + (expectedPositions == null ? 0 : expectedPositions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ViewPositionMatch other = (ViewPositionMatch) obj;
		if (expectedPositions == null) {
			if (other.expectedPositions != null) {
				return false;
			}
		} else if (!expectedPositions.equals(other.expectedPositions)) {
			return false;
		}
		return true;
	}
}
