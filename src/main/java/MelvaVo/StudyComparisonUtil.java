/*
 * Static helpers that pick which prior studies go with a current study under a layout protocol.
 * Prior tags are gathered by walking a protocol's series list: ProtocolTemplate nodes contribute
 * dataset sources that PriorKeys.isPriorTag accepts, and CompositeStepProtocol nodes recurse into
 * their steps. filterPriors keeps only the tags the protocol uses. findNearestPriors picks, for
 * each tag, the in-range study closest to a date that many months back. Results are new
 * PriorResult objects built from insertion-ordered maps keyed by ChronologyTag.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyComparisonUtil 
{
	/**
	 * A tag's chronology weight in months is converted to days at 30 per month. DAYS_WINDOW is the
	 * day count passed to PriorSelection.findPriors.
	 */
	private static final int DAYS_PER_MONTH = 30;
	private static final int DAYS_WINDOW = 30;

	public static StudyMatchResult singleStudyView (StudyMatchResult fullMatch) 
	{
		// Keeps every tag of the full match but fills only CURRENT, with the last study; all other
		// tags map to null.
		Map studies = new LinkedHashMap();
		studies.put (PriorKeys.CURRENT, fullMatch.getLastStudy());
		for (Iterator iterator = fullMatch.getStudies().iterator(); iterator.hasNext();) {
			ChronologyTag tag = (ChronologyTag)iterator.next();
			if (tag != PriorKeys.CURRENT) {
				studies.put (tag, null);
			}
		}
		return new PriorResult (studies);
	}

	public static StudyMatchResult filterPriors (StudyMatchResult fullMatch, ProtocolSearchRequest protocol) 
	{
		if (! protocol.isActive()) {
			return fullMatch;
		}

		// The LinkedHashSet keeps the sorted tag order and ignores a default tag that is already
		// present.
		Set levels = new LinkedHashSet (getAttributesOf (protocol));

		// A protocol that uses a MOST_RECENT source gets one extra tag: MG_DEFAULT_PRIOR if the
		// match has it, otherwise mostRecentTag(0) if present, otherwise none.
		if (hasRequiredAttribute (protocol)) {
			List availablePriors = fullMatch.getStudies();
			if (availablePriors.contains (PriorKeys.MG_DEFAULT_PRIOR)) {
				levels.add (PriorKeys.MG_DEFAULT_PRIOR);
			} else if (availablePriors.contains (PriorKeys.mostRecentTag (0))) {
				levels.add (PriorKeys.mostRecentTag (0));
			}
		}

		Map collected = new LinkedHashMap();
		collected.put (PriorKeys.CURRENT, fullMatch.getLastStudy());
		for (Iterator iterator = levels.iterator(); iterator.hasNext();) {
			ChronologyTag tag = (ChronologyTag)iterator.next();
			collected.put (tag, fullMatch.getStudyFor (tag));
		}

		return new PriorResult (collected);
	}

	private static List getSortedSupportedAttributes (ProtocolSearchRequest protocol) 
	{
		List available = new ArrayList();
		for (Iterator iterator = getAttributesOf (protocol).iterator(); iterator.hasNext();) {
			ChronologyTag attr = (ChronologyTag)iterator.next();
			if (PriorKeys.isPriorTag (attr)) {
				available.add (attr);
			}
		}
		return CollectionUtilities.sort (available, PriorKeys.monthOldComparator());
	}

	public static List getAttributesOf (ProtocolSearchRequest protocol) 
	{
		// An inactive protocol has no tags, and the returned empty list is immutable.
		if (! protocol.isActive()) {
			return Collections.EMPTY_LIST;
		}

		// An active request is cast to LayoutProtocol2; any other type fails here with
		// ClassCastException.
		LayoutProtocol2 series = (LayoutProtocol2)protocol;
		// A set merges tags repeated across series before they are sorted with the month-age
		// comparator.
		Set attributes = new HashSet();
		for (Iterator iterator = series.getSeriesList().iterator(); iterator.hasNext();) {
			IntPoint rule = (IntPoint)iterator.next();
			collectAttributes (attributes, rule);
		}
		return CollectionUtilities.sort (attributes, PriorKeys.monthOldComparator());
	}

	private static void collectAttributes (Set sink, IntPoint rule) 
	{
		if (rule instanceof ProtocolTemplate) {
			sink.addAll (attributesOfItem ((ProtocolTemplate)rule));
		} else if (rule instanceof CompositeStepProtocol) {
			for (Iterator iterator = ((CompositeStepProtocol) rule).getSteps().iterator(); iterator.hasNext();) {
				IntPoint step = (IntPoint) iterator.next();
				collectAttributes (sink, step);
			}
		}
	}

	private static List attributesOfItem (ProtocolTemplate item) 
	{
		List collected = new ArrayList();
		for (Iterator iterator = item.getSteps().iterator(); iterator.hasNext();) {
			for (Iterator inner = ((MonitorLayout)iterator.next()).getDatasets().iterator(); inner.hasNext();) {
				StudyContext dataset = (StudyContext)inner.next();
				ChronologyTag source = dataset.getSource();
				if (PriorKeys.isPriorTag (source)) {
					collected.add (source);
				}
			}
		}
		return collected;
	}

	public static boolean hasRequiredAttribute (ProtocolSearchRequest protocol) 
	{
		if (! protocol.isActive()) {
			return false;
		}
		Iterator iterator = ((LayoutProtocol2)protocol).getSeriesList().iterator();
		while (iterator.hasNext()) {
			IntPoint rule = (IntPoint)iterator.next();
			if (containsRequiredAttribute (rule)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsRequiredAttribute (IntPoint rule) 
	{
		if (rule instanceof ProtocolTemplate) {
			return hasMatchingAttribute ((ProtocolTemplate)rule);
		}
		if (rule instanceof CompositeStepProtocol) {
			for (Iterator iterator = ((CompositeStepProtocol)rule).getSteps().iterator(); iterator.hasNext();) {
				IntPoint step = (IntPoint) iterator.next();
				if (containsRequiredAttribute (step)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasMatchingAttribute (ProtocolTemplate series) 
	{
		for (Iterator iterator = series.getSteps().iterator(); iterator.hasNext();) {
			for (Iterator inner = ((MonitorLayout)iterator.next()).getDatasets().iterator(); inner.hasNext();) {
				StudyContext attribute = (StudyContext)inner.next();
				// Identity check: only the PriorKeys.MOST_RECENT instance counts, and the search
				// stops at the first hit.
				if (attribute.getSource() == PriorKeys.MOST_RECENT) {
					return true;
				}
			}
		}
		return false;
	}

	public static SessionStudy requireCurrentStudy (StudyMatchResult results) 
	{
		SessionStudy current = results.getLastStudy();
		if (current == null) {
			throw new IllegalStateException ("No current study found");
		}
		return current;
	}

	public static StudyMatchResult findNearestPriors (LayoutProtocol2 protocol, SessionStudy current, List sources) 
	{
		Map nearest = new LinkedHashMap();
		List attributes = getSortedSupportedAttributes (protocol);
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			ChronologyTag tag = (ChronologyTag)iterator.next();
			// Example: a tag with chronology weight 12 looks 360 days back, and the cutoff is the
			// day boundary that far before the current study date.
			int daysBack = PriorKeys.chronologyWeight (tag) * DAYS_PER_MONTH;
			Date cutoff = PriorSelection.getDayBoundary (current.getStudyDate(), -daysBack, false);
			PriorSelection result = PriorSelection.findPriors (current, sources, cutoff, DAYS_WINDOW, false);
			// Sorting fixes the order nearestStudy sees, and that order decides ties because
			// nearestStudy keeps the first closest study.
			List inRange = CollectionUtilities.sort (result.getInRangePriors());
			SessionStudy nearestStudy = nearestStudy (cutoff, inRange);
			// Tags without any in-range candidate are left out of the result, and CURRENT is not
			// added here.
			if (nearestStudy != null) {
				nearest.put (tag, nearestStudy);
			}
		}
		return new PriorResult (nearest);
	}

	public static StudyMatchResult buildPriorView (SessionStudy current, List priors, SessionStudy nearestPrior) 
	{
		Date currentDate = current.getStudyDate();
		// Without a current date the priors pass through unfiltered. In both paths
		// MG_DEFAULT_PRIOR is set to nearestPrior.
		if (currentDate == null) {
			return new PriorResult (current, priors).withStudy(PriorKeys.MG_DEFAULT_PRIOR, nearestPrior);
		}

		List sorted = new ArrayList();
		for (Iterator iterator = priors.iterator(); iterator.hasNext();) {
			SessionStudy study = (SessionStudy) iterator.next();
			// Drops null entries and the current study itself, compared by identity.
			if (study == null || study == current) {
				continue;
			}
			Date studyDate = study.getStudyDate();
			// Undated studies and studies after the current date are dropped. A study at the same
			// instant is kept because before is strict, and the list keeps the input order.
			if (studyDate == null || currentDate.before (studyDate)) {
				continue;
			}
			sorted.add (study);
		}

		return new PriorResult (current, sorted).withStudy(PriorKeys.MG_DEFAULT_PRIOR, nearestPrior);
	}

	private static SessionStudy nearestStudy (Date cutoff, List studies) 
	{
		SessionStudy best = null;
		long bestDiff = Long.MAX_VALUE;
		long targetMs = cutoff.getTime();

		for (Iterator iterator = studies.iterator(); iterator.hasNext();) {
			SessionStudy current = (SessionStudy) iterator.next();
			Date studyDate = current.getStudyDate();
			if (studyDate == null) {
				continue;
			}

			// The distance counts both sides of the cutoff. For a cutoff on day 100, studies on
			// day 97 and day 104 are 3 and 4 days away, so day 97 wins.
			long diff = Math.abs (targetMs - studyDate.getTime());
			if (bestDiff > diff) {
				bestDiff = diff;
				best = current;
			}
		}
		return best;
	}

	private StudyComparisonUtil() 
	{
	}
}
