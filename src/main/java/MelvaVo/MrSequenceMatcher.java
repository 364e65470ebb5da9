/*
 * Decides whether an MR image fits an MRViewModifier by combining regular expressions on the
 * normalized series description with thresholds on echo, inversion and repetition time and flip
 * angle. Each numeric value is wrapped in DicomDoubleValue, so a missing element fails every
 * comparison. matches tests option modifiers on their own, while sequence modifiers compete and
 * only the first one in MRViewModifier.sequences() that fits the image counts. A static multimap,
 * filled once when the class loads, records which modifier sets are treated as interchangeable.
 */
package MelvaVo;

import static MelvaVo.DicomDoubleValue.atLeast;
import static MelvaVo.DicomDoubleValue.greaterThan;
import static MelvaVo.DicomDoubleValue.lessThan;
import static MelvaVo.PatternUtils.anyOf;
import static MelvaVo.PatternUtils.containsAny;
import static MelvaVo.PatternUtils.containsWholeWord;
import static MelvaVo.PatternUtils.containsWord;
import static MelvaVo.PatternUtils.containsWordIgnoringSeparators;
import static MelvaVo.PatternUtils.joinWithOptionalSpace;
import static MelvaVo.PatternUtils.prefixPattern;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.viewer.layout.protocol.datasettype.MRViewModifier;

import java.util.Collection;
import java.util.List;

/**
 * Given a set of MRViewModifiers that describe the view modifiers and an accessor, which can read the
 * MR specific list of attributes, this determine if the images match any of the MR contrast types.
 */
public class MrSequenceMatcher
{
	private static final double EPSILON = 1 / 1000d;

	/**
	 * Every pattern is applied with String.matches, so each one has to match the whole normalized
	 * description, not just a part of it.
	 */
	private static final String t1Pattern = containsWord(anyOf("T1"));
	private static final String t2Pattern = containsWord(anyOf("T2"));
	private static final String fastSpgrPattern = containsWholeWord(anyOf("FLASH", "SPGR", "FSPGR", "MPSPGR", "FMPSPGR"));

	private static final String greFamilyPattern = containsWholeWord(anyOf("GRE", "FFE", "FISP", "MPGR", "GRASS", "FMPGR", "MEDIC", "MERGE"));
	private static final String stirPattern = containsWholeWord(anyOf("STIR"));
	private static final String flairPattern = containsWholeWord(anyOf("FLAIR"));
	private static final String pdPattern = containsWholeWord(anyOf("PD", "PDW"));	// proton density
	private static final String adcPattern = containsAny(anyOf("ADC", "DDIFF", "APP"));	// apparent diffusion coefficient
	private static final String expAdcPattern = containsAny(anyOf("EXP", "EDIFF"));	// exponential ADC

	/**
	 * "DW" must not follow P, so the "PDW" term of pdPattern is not read as diffusion, and "DIFF"
	 * must not follow D or E, so the ADC terms "DDIFF" and "EDIFF" are kept out. For example, "AX
	 * DWI" matches and "AX PDW" does not.
	 */
	private static final String dwiPattern = "((.*[^P])?DW|(.*[^DE])?DIFF).*"; // diffusion-weighted imaging

	private static final String threeDPattern =  containsAny(anyOf(joinWithOptionalSpace("3", "D")));

	private static final String fatSatPatternPart = anyOf(
		joinWithOptionalSpace("F", "S"));

	// Series description terms for fat or water saturation techniques.
	private static final String satPatternPart = anyOf(
		joinWithOptionalSpace("FAT", "SAT"),
		joinWithOptionalSpace("CHEM", "SAT"),
		"FSAT",
		"SPIR",
		"SPAIR",
		joinWithOptionalSpace("WATER", "SEL"));

	private static final String fatSatPattern = containsWholeWord(fatSatPatternPart);
	private static final String satPattern = containsAny(satPatternPart);

	/**
	 * The negated forms put NO or WO in front of the saturation terms, and FAT_SAT rejects
	 * descriptions that match them even when a positive term is also present.
	 */
	private static final String noFatSatPattern = containsWholeWord(prefixPattern("(NO|WO)") + "(" + fatSatPatternPart + ")");
	private static final String noSatPattern = containsAny(prefixPattern("(NO|WO)") + "(" + satPatternPart + ")");

	/**
	 * This is compared with the trimmed image type values, and a hit sets FAT_SAT without looking
	 * at the description.
	 */
	private static final String FAT_SAT_TOKEN = "FS";

	// Maps a set of MRViewModifiers to the sets of modifiers that are treated as equivalent to it.
	private static final Multimap equivalentModifiers = HashMultimap.create();

	static {
		// After both calls, {STIR} yields {T2, FAT_SAT} and {PD, FAT_SAT}, and the chaining in
		// addLink also gives {T2, FAT_SAT} the set {PD, FAT_SAT}.
		addEquivalence(
			ImmutableSet.of(MRViewModifier.T2, MRViewModifier.FAT_SAT),
			ImmutableSet.of(MRViewModifier.STIR));
		addEquivalence(
			ImmutableSet.of(MRViewModifier.PD, MRViewModifier.FAT_SAT),
			ImmutableSet.of(MRViewModifier.STIR));
	}

	private static void addEquivalence(ImmutableSet set1, ImmutableSet set2) {
		addLink(set1, set2);
		addLink(set2, set1);
	}

	/**
	 * Besides linking source to target, every set already linked to source is also linked to
	 * target, so equivalence carries through chains.
	 */
	private static void addLink(ImmutableSet source, ImmutableSet target) {
		Collection currentSets = equivalentModifiers.get(source);
		equivalentModifiers.put(source, target);
		for (Collection currentSet : (Collection<Collection>) currentSets) {
			equivalentModifiers.put(currentSet, target);
		}
	}

	/**
	 * Keys are ImmutableSets, so the lookup depends on Set equality: any Set with the same members
	 * matches whatever its order, a List never matches, and an unknown set returns an empty
	 * result.
	 */
	public static ImmutableSet getEquivalents(Collection modifierSet) {
		return ImmutableSet.copyOf(equivalentModifiers.get(modifierSet));
	}

	/**
	 * Tests for a particular {@link MRViewModifier}, and returns true if it matches.
	 * @param modifier -- Modifier to test for.
	 * @param imageAccessor -- Accessor for the image.
	 * @return -- true if modifier tests positively.
	 */
	public static boolean matches(MRViewModifier modifier, DicomValueAccessor imageAccessor) {
		if (modifier.isOption()) {
			return matchesSequence(modifier, imageAccessor);
		}
		else {
			// Sequence modifiers are exclusive: only the first sequence that matches the image counts.
			for (MRViewModifier sequenceModifier : (Collection<MRViewModifier>) MRViewModifier.sequences()) {
				if (matchesSequence(sequenceModifier, imageAccessor)) {
					// If an earlier sequence fits first, asking for a later one returns false even
					// when its own criteria would also match.
					return (sequenceModifier == modifier);
				}
			}
			return false;
		}
	}

	private static boolean matchesSequence(MRViewModifier modifier, DicomValueAccessor imageAccessor) {
		String seriesDescription = getSeriesDescription(imageAccessor);
		DicomDoubleValue echoTime = readNumber(imageAccessor, 214);
		DicomDoubleValue inversionTime = readNumber(imageAccessor, 215);
		DicomDoubleValue repetitionTime = readNumber(imageAccessor, 213);
		DicomDoubleValue flipAngle = readNumber(imageAccessor, 332);

		List imageTypes = getImageTypes(imageAccessor);

		switch (modifier) {
			case T1:          return matchT1(seriesDescription, flipAngle, echoTime, inversionTime, repetitionTime);
			// !greaterThan(inversionTime, 0) holds when the inversion time is missing or not
			// positive, but lessThan(flipAngle, 90) needs a flip angle to be present. For example,
			// a flip angle of 30, no inversion time and the description "T1 SPGR" match.
			case T1_GRE:      return (seriesDescription.matches(t1Pattern) || seriesDescription.matches(fastSpgrPattern))
									&& !seriesDescription.matches(t2Pattern)
									&& lessThan(flipAngle, 90)
									&& !greaterThan(inversionTime, 0);

			case T2:          return matchT2(seriesDescription, flipAngle, echoTime, inversionTime, repetitionTime);
			case T2_GRE:      return (seriesDescription.matches(t2Pattern) || seriesDescription.matches(greFamilyPattern))
									&& !seriesDescription.matches(t1Pattern)
									&& lessThan(flipAngle, 90)
									&& !greaterThan(inversionTime, 0);

			case PD:          return matchPd(seriesDescription, echoTime, repetitionTime);
			case ADC:         return seriesDescription.matches(adcPattern) && !seriesDescription.matches(expAdcPattern);
			case EXP_ADC:     return seriesDescription.matches(expAdcPattern);
			case DWI:         return seriesDescription.matches(dwiPattern);
			// The inversion window is open at both ends, and 250 itself goes to FLAIR through
			// atLeast, so the two ranges never overlap: 150 is STIR and 2500 is FLAIR.
			case STIR:        return seriesDescription.matches(stirPattern)
									|| (greaterThan(inversionTime, 0) && lessThan(inversionTime, 250));
			case FLAIR:       return seriesDescription.matches(flairPattern)
									|| atLeast(inversionTime, 250);
			case THREED:      return seriesDescription.matches(threeDPattern);

			// The description route needs a positive saturation term and neither negated form.
			case FAT_SAT:     return imageTypes.contains(FAT_SAT_TOKEN)
								|| ((seriesDescription.matches(fatSatPattern) || seriesDescription.matches(satPattern))
									&& !seriesDescription.matches(noFatSatPattern)
									&& !seriesDescription.matches(noSatPattern));

			// Any modifier without a case here throws rather than returning false.
			default:          throw new UnsupportedOperationException("Unknown MRViewModifier: " + modifier);
		}
	}

	private static String getSeriesDescription(DicomValueAccessor imageAccessor) {
		// A missing description is read as an empty string; every pattern is matched against the
		// result of containsWordIgnoringSeparators, not the raw text.
		String seriesDescription = imageAccessor.getElementValueString(97, "");
		return containsWordIgnoringSeparators(seriesDescription);
	}

	private static boolean matchT1(String seriesDescription, DicomDoubleValue flipAngle, DicomDoubleValue echoTime, DicomDoubleValue inversionTime, DicomDoubleValue repetitionTime) {
		// Both routes need a flip angle of at least 90 and no positive inversion time. The numeric
		// route comes first: TR 500 and TE 15 match even when the description says T2.
		if (atLeast(flipAngle, 90) && !greaterThan(inversionTime, 0)) {
			if (lessThan(repetitionTime, 1000) && lessThan(echoTime, 30)) {
				Log.trace(">> Matching T1 based on TR (" + repetitionTime + ") and TE (" + echoTime + "). " +
					"Series description was [" + seriesDescription + "].");
				return true;
			} else if (seriesDescription.matches(t1Pattern)) {
				Log.trace(">> Matching T1 based on series description (" + seriesDescription + "). " +
					"TR (" + repetitionTime + ") and TE (" + echoTime + "). ");
				return true;
			}
		}
		return false;
	}

	private static boolean matchT2(String seriesDescription, DicomDoubleValue flipAngle, DicomDoubleValue echoTime, DicomDoubleValue inversionTime, DicomDoubleValue repetitionTime) {
		if (atLeast(flipAngle, 90) && !greaterThan(inversionTime, 0)) {
			// For example, TR 4000 and TE 100 match through the numeric route.
			if (atLeast(repetitionTime, 1000) && atLeast(echoTime, 50)) {
				Log.trace(">> Matching T2 based on TR (" + repetitionTime + ") and TE (" + echoTime + "). " +
					"Series description was [" + seriesDescription + "].");
				return true;
			} else if (seriesDescription.matches(t2Pattern)) {
				Log.trace(">> Matching T2 based on series description (" + seriesDescription + "). " +
					"TR (" + repetitionTime + ") and TE (" + echoTime + "). ");
				return true;
			}
		}
		return false;
	}

	private static boolean matchPd(String seriesDescription, DicomDoubleValue echoTime, DicomDoubleValue repetitionTime) {
		// There is no flip-angle or inversion check here. TR 3000 with TE 20 is PD, and because TE
		// is below 50 the same image fails the numeric T2 route.
		if (atLeast(repetitionTime, 1000) && lessThan(echoTime, 50)) {
			Log.trace(">> Matching PD based on TR (" + repetitionTime + ") and TE (" + echoTime + "). " +
				"Series description was [" + seriesDescription + "].");
			return true;
		} else if (seriesDescription.matches(pdPattern)) {
			Log.trace(">> Matching PD based on series description (" + seriesDescription + "). " +
					"TR (" + repetitionTime + ") and TE (" + echoTime + "). ");
			return true;
		}
		return false;
	}

	private static List getImageTypes(DicomValueAccessor imageAccessor) {
		// A missing element gives an empty list. Values are trimmed, so a padded " FS" still
		// equals FAT_SAT_TOKEN.
		Object[] imageTypesArray = (Object[]) imageAccessor.getElementValue(185);
		List imageTypes = Lists.newArrayList();
		if (imageTypesArray != null) {
			for (int i = 0; i < imageTypesArray.length; i++) {
				imageTypes.add(((String) imageTypesArray[i]).trim());
			}
		}
		return imageTypes;
	}

	private static DicomDoubleValue readNumber(DicomValueAccessor imageAccessor, int elementId) {
		return new DicomDoubleValue(imageAccessor, elementId);
	}
}
