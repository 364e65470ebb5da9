/*
 * Holds an ordered map from ChronologyTag keys to SessionStudy values. The constructors and
 * buildMap fill it from a current study and its priors. No method changes the entries: withStudy
 * and merge copy them into a new map and return a new result. getStudies gives the keys in order,
 * and getLastStudy reads the CURRENT key. getPatients gives the distinct non-null studies, sorted.
 * getSeries gives the distinct studies stored under most-recent keys.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple immutable results holder that can be used to indicate the prior for each
 * current study.
 */
public class PriorResult implements StudyMatchResult
{	private final Map entries;

	/**
	 * Shared result with no entries. getLastStudy on it returns null.
	 */
	public static final StudyMatchResult EMPTY = new PriorResult(Collections.EMPTY_MAP);

	public PriorResult(ChronologyTag current, SessionStudy prior) {
		this(CollectionUtilities.finalLinkedHashMap(current,prior));
	}

	public PriorResult(Map map) {
		entries = CollectionUtilities.finalLinkedHashMap(map);
	}

	public PriorResult(SessionStudy current, SessionStudy prior) {
		// A single prior is wrapped in a list, so it is keyed through buildMap the same way as
		// several priors.
		this(current, CollectionUtilities.finalList(new SessionStudy[]{prior}));
	}

	public PriorResult(SessionStudy current, List priors) {
		this(buildMapWithDefault(current,priors));
	}

	private static Map buildMapWithDefault(SessionStudy current, List priors)
	{	Map m = buildMap(priors);
		// CURRENT goes in after the prior keys, so it comes last in key order.
		m.put(PriorKeys.CURRENT, current);
		return m;
	}

	/**
	 * Keys are copied in the order the other result's getStudies returns them, each with the study
	 * it maps them to.
	 */
	public PriorResult(StudyMatchResult result) {
		Map m = new LinkedHashMap();
		Iterator i = result.getStudies().iterator();
		while (i.hasNext()) {
			ChronologyTag c = (ChronologyTag) i.next();
			m.put(c, result.getStudyFor(c));
		}
		entries = CollectionUtilities.finalLinkedHashMap(m);
	}

	/* (non-Javadoc)
	 * @see MelvaVo.StudyMatchResult#getStudies()
	 */
	public List getStudies() {
		// A new list is built on each call, so callers can change it without affecting this
		// result.
		return new ArrayList(entries.keySet());
	}

	/* (non-Javadoc)
	 * @see MelvaVo.StudyMatchResult#getStudyFor(MelvaVo.ChronologyTag)
	 */
	public SessionStudy getStudyFor(ChronologyTag current) {
		return (SessionStudy)entries.get(current);
	}

	public SessionStudy getLastStudy() {
		return getStudyFor(PriorKeys.CURRENT);
	}

	public List getPatients() {
		Set patientStudies=new HashSet();
		Iterator i = entries.values().iterator();
		while (i.hasNext()) {
			SessionStudy nextStudy = (SessionStudy) i.next();
			if (nextStudy != null)
				patientStudies.add(nextStudy);
		}
		return CollectionUtilities.sort(patientStudies);
	}

	public List getSeries() {
		return distinctValues(this);
	}

	public StudyMatchResult withStudy(ChronologyTag current, SessionStudy prior) {
		Map m = new LinkedHashMap(entries);
		m.put(current,prior);
		return new PriorResult(m);
	}

	public StudyMatchResult merge(StudyMatchResult other) {
		Map m = new LinkedHashMap(entries);
		// The other result's keys are sorted with monthOldComparator before they are inserted. A
		// key present in both keeps its position here but takes the other's study. New keys are
		// added at the end in sorted order.
		Iterator i = CollectionUtilities.sort(other.getStudies(),PriorKeys.monthOldComparator()).iterator();

		while (i.hasNext()) {
			ChronologyTag c = (ChronologyTag) i.next();
			m.put(c, other.getStudyFor(c));
		}
		return new PriorResult(m);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator i = entries.keySet().iterator();
		while (i.hasNext()) {
			ChronologyTag next = (ChronologyTag) i.next();
			buffer.append(next.getTag());
			buffer.append(":");
			// Null studies are printed as "null" rather than passed to describeStudy.
			buffer.append(getStudyFor(next) != null ? SessionStudy.describeStudy(getStudyFor(next)) : "null");
			buffer.append("\n");
		}
		return buffer.toString();
	}

	public static StudyMatchResult singleton(SessionStudy study) {
		return new PriorResult(PriorKeys.CURRENT, study);
	}

	private static List distinctValues(StudyMatchResult result) {
		Set retval = new HashSet();
		Iterator i = result.getStudies().iterator();
		while (i.hasNext()) {
			ChronologyTag August2 = (ChronologyTag) i.next();
			// Only keys that PriorKeys reports as most recent count. Null studies are skipped, and
			// the set removes duplicates before sorting.
			if (!PriorKeys.isMostRecent(August2))
				continue;
			SessionStudy nextStudy = result.getStudyFor(August2);
			if (nextStudy == null)
				continue;
			else
				retval.add(nextStudy);
		}
		return CollectionUtilities.sort(retval);
	}

	/**
	 * Maps at most 50 of the sorted values to the most recent keys, and the
	 * last mapped value to the oldest key.
	 * 
	 * @param values
	 * @return An ordered map, empty for a null or empty list.
	 */
	public static Map buildMap(final List values) {
		if (values == null || values.isEmpty())
			return new LinkedHashMap();
		// Example with 3 values: mostRecentTag(0) to (2) map to sorted values 0 to 2, and OLDEST
		// maps to sorted value 2. With 70 values, only the first 50 sorted values are kept, and
		// OLDEST gets the 50th.
		int len = Math.min(values.size(), 50);
		List keys = keyList(len);
		Map ret = new LinkedHashMap();

		List sorted = CollectionUtilities.sort(values);
		for (int i = 0; i < len; i++) {
			ret.put(keys.get(i), sorted.get(i));
		}
		ret.put(PriorKeys.OLDEST, sorted.get(len-1));

		return ret;
	}

	private static List keyList(final int len)
	{	List ret = new ArrayList();
		for(int i=0; i<len; i++)
			ret.add(PriorKeys.mostRecentTag(i));
		return ret;
	}


	/**
	 * Hash and equality both depend only on the entries map, so equal results give equal hash
	 * codes.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((entries == null) ? 0 : entries.hashCode());
		return result;
	}


	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class is compared, so an instance of a subclass never equals a PriorResult.
		if (getClass() != obj.getClass())
			return false;
		final PriorResult other = (PriorResult) obj;
		if (entries == null) {
			if (other.entries != null)
				return false;
		}
		else if (!entries.equals(other.entries))
			return false;
		return true;
	}
}
