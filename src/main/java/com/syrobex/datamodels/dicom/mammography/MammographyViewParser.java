/*
 * Turns a free-text view label into a MammographyView. The string is normalised once, an optional
 * laterality letter is taken from the front, and known code labels are then consumed left to right
 * from the cursor mNext, which all parsing helpers share. The codes found are split into main
 * views and modifiers, and the cursor is reset for a second pass when the first finds neither a
 * view nor CV.
 */
package com.syrobex.datamodels.dicom.mammography;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MammographyViewParser {

	/**
	 * Each call uses a new parser, since the cursor belongs to the instance.
	 */
	public static MammographyView parse(String original) {
		return new MammographyViewParser(original).parse();
	}

	private final String mViewString;
	private final int mLength;
	/**
	 * Index of the first unconsumed character of mViewString; only parsed and resetParsed move it.
	 */
	private int mNext = 0;

	private MammographyViewParser(String original) {
		mViewString = cleanup(original);
		mLength = mViewString.length();
	}

	/**
	 * Example: "rt cc-id" becomes "RT CCID", then "R CCID", then "RCCID". Only the first
	 * whole-word RT and the first whole-word LT are shortened, and a blank input becomes the empty
	 * string.
	 */
	private String cleanup(String original) {
		if (StringCheck.isStringBlank(original)) {
			return "";
		}
		return original.trim().toUpperCase().replaceAll("-", "").replaceFirst("\\bRT\\b", "R").replaceFirst("\\bLT\\b", "L").replaceAll("\\s", "");
	}

	private MammographyView parse() {
		ImageLaterality laterality = null;
		// The first character is looked up as a laterality; on a match the cursor skips it.
		if (mLength > 0) {
			laterality = ImageLaterality.lookup(mViewString.substring(0, 1));
		}
		if (laterality != null) {
			parsed(1);
		} else {
			laterality = ImageLaterality.Unpaired;
		}

		Collection<MammographyViewCode> allCodes = parseCodes();
		List<MammographyViewCode> views = CollectionUtilities.intersection(MammographyViewUtils.MAMMOGRAPHY_VIEWS, allCodes);
		// If no view was found after taking a laterality letter, that letter may have begun a
		// code, so parsing restarts at position zero with Unpaired laterality. The retry is kept
		// only if it finds a view or the first pass found no codes. A CV modifier suppresses the
		// retry.
		if (views.isEmpty() && !allCodes.contains(MammographyViewCode.CV)) {
			resetParsed();
			Collection<MammographyViewCode> retryCodes = parseCodes();
			List<MammographyViewCode> retryViews = CollectionUtilities.intersection(MammographyViewUtils.MAMMOGRAPHY_VIEWS, retryCodes);
			// Example: for "LM", if L is taken as laterality only the modifier M is found; the
			// retry from zero reads LM as a view and is kept.
			if (!retryViews.isEmpty() || allCodes.isEmpty()) {
				allCodes = retryCodes;
				views = retryViews;
				laterality = ImageLaterality.Unpaired;
			}
		}
		List<MammographyViewCode> modifiers = CollectionUtilities.intersection(MammographyViewUtils.MAMMOGRAPHY_MODIFIERS, allCodes);

		// With no view found, AT implies MLO, CV implies CC, and anything else gives UNKNOWN.
		if (views.isEmpty()) {
			if (modifiers.contains(MammographyViewCode.AT)) {
				views.add(MammographyViewCode.MLO);
			} else if (modifiers.contains(MammographyViewCode.CV)) {
				views.add(MammographyViewCode.CC);
			} else {
				views.add(MammographyViewCode.UNKNOWN);
			}
		} else if (views.size() > 1) {
			DebugManager.getDefault().printDebug("MammographyViewParser: Found too many view codes, demoting extra ones to modifiers: " + views);
			// Views after the first become modifiers, so the result still has a single main view.
			modifiers.addAll(views.subList(1, views.size()));
			views = views.subList(0, 1);
		}

		return MammographyView.create(laterality, views.get(0), new HashSet<MammographyViewCode>(modifiers));
	}

	/**
	 * Stops at the first position where no label matches, leaving any text after it unread;
	 * repeated codes collapse in the set.
	 */
	private Collection<MammographyViewCode> parseCodes() {
		Set<MammographyViewCode> mammographyViewCodes = new HashSet<MammographyViewCode>();
		MammographyViewCode code = null;
		while ((code = parseOneCode()) != null) {
			mammographyViewCodes.add(code);
		}
		return mammographyViewCodes;
	}

	/**
	 * Labels are tried in MAMMOGRAPHY_VIEW_CODES_FOR_PARSING order and the first prefix match
	 * wins, so a longer label must come before any shorter label it starts with. Returns null at
	 * the end of input or when nothing matches.
	 */
	private MammographyViewCode parseOneCode() {
		for (MammographyViewCode code : MammographyViewUtils.MAMMOGRAPHY_VIEW_CODES_FOR_PARSING) {
			if (unparsed() == null) {
				return null;
			}
			String label = MammographyViewUtils.getLabel(code);
			if (unparsed().startsWith(label)) {
				parsed(label.length());
				return code;
			}
		}
		return null;
	}

	/**
	 * Null, not an empty string, signals that the whole string has been consumed.
	 */
	private String unparsed() {
		if (mNext < mLength) {
			return mViewString.substring(mNext);
		}
		return null;
	}

	private void parsed(int length) {
		mNext += length;
	}

	private void resetParsed() {
		mNext = 0;
	}
}
