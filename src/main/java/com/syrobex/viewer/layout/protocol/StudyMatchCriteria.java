package com.syrobex.viewer.layout.protocol;

import DataModels.SearchFramework.Match;

/**
 * The rule that matches a study to a layout protocol: a match on the study description (first),
 * on the procedure code (second) and on the uniform study descriptor (third). Immutable; the
 * with methods return a copy with one match replaced.
 */
public class StudyMatchCriteria implements Comparable {
	private final Match firstMatch;
	private final Match secondMatch;
	private final Match thirdMatch;

	/** Criteria with three empty matches. */
	public StudyMatchCriteria() {
		this(new Match(), new Match(), new Match());
	}

	/**
	 * The matches are kept as given; each with method shares the two matches it does not replace.
	 */
	public StudyMatchCriteria(Match studyDescriptionMatch, Match procedureCodeMatch, Match uniformStudyDescriptorMatch) {
		this.firstMatch = studyDescriptionMatch;
		this.secondMatch = procedureCodeMatch;
		this.thirdMatch = uniformStudyDescriptorMatch;
	}

	public Match getFirstMatch() {
		return firstMatch;
	}

	public Match getSecondMatch() {
		return secondMatch;
	}

	public Match getThirdMatch() {
		return thirdMatch;
	}

	public StudyMatchCriteria withFirstMatch(Match match) {
		return new StudyMatchCriteria(match, secondMatch, thirdMatch);
	}

	public StudyMatchCriteria withSecondMatch(Match match) {
		return new StudyMatchCriteria(firstMatch, match, thirdMatch);
	}

	public StudyMatchCriteria withThirdMatch(Match match) {
		return new StudyMatchCriteria(firstMatch, secondMatch, match);
	}

	/** Orders by the text of the first, then the second, then the third match. */
	public int compareTo(Object o) {
		// Throws ClassCastException when compared with any other type.
		StudyMatchCriteria other = (StudyMatchCriteria) o;
		// String.valueOf gives "null" for a null match, so null matches sort as that text rather
		// than throwing.
		int result = String.valueOf(firstMatch).compareTo(String.valueOf(other.firstMatch));
		if (result == 0) {
			result = String.valueOf(secondMatch).compareTo(String.valueOf(other.secondMatch));
		}
		// The third match decides only when the first two texts are equal.
		return result != 0 ? result : String.valueOf(thirdMatch).compareTo(String.valueOf(other.thirdMatch));
	}
}
