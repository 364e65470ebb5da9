/*
 * Holds the fixed code groups used when parsing and displaying mammography views, plus helpers to
 * label, compare and format views. Main views, modifier words, prefixes and suffixes each sit
 * inside MAMMOGRAPHY_VIEW_CODES, and the static assertions check this together with their combined
 * size. getUiString uses these groups to build a label of laterality, then prefixes, then main
 * code, then suffixes.
 */
package com.syrobex.datamodels.dicom.mammography;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.ImageLaterality;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MammographyViewUtils {
	/**
	 * Every code except UNKNOWN, in enum order.
	 */
	public static final List<MammographyViewCode> MAMMOGRAPHY_VIEW_CODES = CollectionUtilities.finalList(
			MammographyViewCode.BLANK,
			MammographyViewCode.ML,
			MammographyViewCode.MLO,
			MammographyViewCode.LM,
			MammographyViewCode.LMO,
			MammographyViewCode.CC,
			MammographyViewCode.FB,
			MammographyViewCode.SIO,
			MammographyViewCode.XCC,
			MammographyViewCode.XCCL,
			MammographyViewCode.XCCM,
			MammographyViewCode.CV,
			MammographyViewCode.AT,
			MammographyViewCode.RL,
			MammographyViewCode.RM,
			MammographyViewCode.RI,
			MammographyViewCode.RS,
			MammographyViewCode.ID,
			MammographyViewCode.M,
			MammographyViewCode.S,
			MammographyViewCode.TAN,
			MammographyViewCode.BTO,
			MammographyViewCode.NP,
			MammographyViewCode.IMF,
			MammographyViewCode.AX);

	/**
	 * Order matters: the parser takes the first label that starts the remaining text, so XCCM and
	 * XCCL precede XCC, MLO precedes ML and LMO precedes LM. BLANK and BTO are absent, so parsing
	 * never produces them.
	 */
	public static final List<MammographyViewCode> MAMMOGRAPHY_VIEW_CODES_FOR_PARSING = CollectionUtilities.finalList(
			MammographyViewCode.XCCM,
			MammographyViewCode.XCCL,
			MammographyViewCode.XCC,
			MammographyViewCode.TAN,
			MammographyViewCode.IMF,
			MammographyViewCode.SIO,
			MammographyViewCode.MLO,
			MammographyViewCode.LMO,
			MammographyViewCode.RS,
			MammographyViewCode.RM,
			MammographyViewCode.RL,
			MammographyViewCode.RI,
			MammographyViewCode.ML,
			MammographyViewCode.LM,
			MammographyViewCode.ID,
			MammographyViewCode.FB,
			MammographyViewCode.CV,
			MammographyViewCode.CC,
			MammographyViewCode.AT,
			MammographyViewCode.AX,
			MammographyViewCode.NP,
			MammographyViewCode.M,
			MammographyViewCode.S);

	/**
	 * Codes that can be the main view; the parser demotes any found after the first to modifiers.
	 */
	public static final List<MammographyViewCode> MAMMOGRAPHY_VIEWS = CollectionUtilities.finalList(
			MammographyViewCode.BLANK,
			MammographyViewCode.CC,
			MammographyViewCode.FB,
			MammographyViewCode.LMO,
			MammographyViewCode.LM,
			MammographyViewCode.MLO,
			MammographyViewCode.ML,
			MammographyViewCode.SIO,
			MammographyViewCode.XCCL,
			MammographyViewCode.XCCM,
			MammographyViewCode.XCC);

	/**
	 * Codes that only act as modifiers; with MAMMOGRAPHY_VIEWS this list makes up
	 * MAMMOGRAPHY_VIEW_CODES.
	 */
	public static final List<MammographyViewCode> MAMMOGRAPHY_MODIFIERS = CollectionUtilities.finalList(
			MammographyViewCode.M,
			MammographyViewCode.S,
			MammographyViewCode.AT,
			MammographyViewCode.CV,
			MammographyViewCode.TAN,
			MammographyViewCode.ID,
			MammographyViewCode.RL,
			MammographyViewCode.RM,
			MammographyViewCode.RI,
			MammographyViewCode.RS,
			MammographyViewCode.BTO,
			MammographyViewCode.NP,
			MammographyViewCode.IMF,
			MammographyViewCode.AX);

	/**
	 * Modifiers that take the place of the main code in the display string.
	 */
	private static final List<MammographyViewCode> MODIFIER_WORDS = CollectionUtilities.finalList(MammographyViewCode.AT,
			MammographyViewCode.CV, MammographyViewCode.TAN, MammographyViewCode.NP, MammographyViewCode.IMF,
			MammographyViewCode.AX);
	private static final List<MammographyViewCode> PREFIXES = CollectionUtilities.finalList(MammographyViewCode.M,
			MammographyViewCode.S);
	private static final List<MammographyViewCode> SUFFIXES = CollectionUtilities.finalList(MammographyViewCode.ID,
			MammographyViewCode.RL, MammographyViewCode.RM, MammographyViewCode.RI, MammographyViewCode.RS,
			MammographyViewCode.BTO);

	static {
		// Runs only with assertions enabled: each group must lie inside MAMMOGRAPHY_VIEW_CODES,
		// and the four sizes must add up to its size of 25.
		assert MAMMOGRAPHY_VIEW_CODES.containsAll(MAMMOGRAPHY_VIEWS);
		assert MAMMOGRAPHY_VIEW_CODES.containsAll(MODIFIER_WORDS);
		assert MAMMOGRAPHY_VIEW_CODES.containsAll(PREFIXES);
		assert MAMMOGRAPHY_VIEW_CODES.containsAll(SUFFIXES);
		assert MAMMOGRAPHY_VIEW_CODES.size() == MAMMOGRAPHY_VIEWS.size() + MODIFIER_WORDS.size() + PREFIXES.size()
				+ SUFFIXES.size();
	}

	/**
	 * UNKNOWN shows as "?"; every other code, BLANK included, uses its enum name.
	 */
	public static String getLabel(MammographyViewCode code) {
		if (code == MammographyViewCode.UNKNOWN) {
			return "?";
		}
		return code.name();
	}

	public static String getUiString(MammographyView mammographyView) {
		return MammographyViewUtils.getUiString(mammographyView.getLaterality(), mammographyView.getView(),
				mammographyView.getModifiers());
	}

	public static boolean equalsIgnoreLaterality(MammographyView view1, MammographyView view2) {
		// Main codes are enum constants, so == suffices; the modifier sets are compared with
		// equals.
		return view1.getView() == view2.getView() && view1.getModifiers().equals(view2.getModifiers());
	}

	public static boolean equalsIgnoreModifiers(MammographyView view1, MammographyView view2) {
		return view1.getView() == view2.getView() && view1.getLaterality() == view2.getLaterality();
	}

	public static String getUiString(ImageLaterality imageLaterality, MammographyViewCode viewCode,
			Collection<MammographyViewCode> modifiers) {
		MammographyViewCode code = viewCode;
		List<MammographyViewCode> prefixes = CollectionUtilities.intersection(PREFIXES, modifiers);
		List<MammographyViewCode> suffixes = CollectionUtilities.intersection(SUFFIXES, modifiers);
		List<MammographyViewCode> modifierWords = CollectionUtilities.intersection(MODIFIER_WORDS, modifiers);
		// Example: view MLO with modifiers {AT} prints AT as the main code; with {AT, CV} one word
		// becomes the code and the other goes in front of the suffixes.
		if (!modifierWords.isEmpty()) {
			code = modifierWords.get(0);
			if (modifierWords.size() > 1) {
				suffixes.addAll(0, modifierWords.subList(1, modifierWords.size()));
			}
		}
		// These checks come after the replacement, so an UNKNOWN view carrying a modifier word
		// still prints that word.
		if (code == MammographyViewCode.BLANK) {
			return " ";
		}
		if (code == MammographyViewCode.UNKNOWN) {
			return "?";
		}
		StringBuilder builder = new StringBuilder();
		// Laterality is left out when null, and also when it is Both and CV is the main code.
		if (imageLaterality != null && !(imageLaterality == ImageLaterality.Both && code == MammographyViewCode.CV)) {
			builder.append(imageLaterality.getDicomValue()).append(" ");
		}
		// Example: view CC with modifiers {S, ID} and null laterality gives "SCCID".
		for (MammographyViewCode prefix : prefixes) {
			builder.append(getLabel(prefix));
		}
		builder.append(getLabel(code));
		for (MammographyViewCode suffix : suffixes) {
			builder.append(getLabel(suffix));
		}
		String result = builder.toString();
		// A blank result is returned as a single space, the same as BLANK.
		return StringUtils.isBlank(result) ? " " : result;
	}
}
