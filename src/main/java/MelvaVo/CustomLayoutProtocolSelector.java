/*
 * Picks a custom layout protocol for a study by its modality, then pairs the current study with
 * one earlier study that the protocol accepts. matchProcedures asks the repository's settings for
 * that modality and keeps the first protocol whose matchesStudy(study, 0) holds, giving a
 * one-element list or an empty one. selectForStudy and buildItem then run findPriorMatch. It walks
 * the sorted priors and returns the first dated, not-newer study the protocol accepts, together
 * with the current study.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomLayoutProtocolSelector implements ProtocolSelector {
	private final ProtocolRepository protocolRepository;

	public CustomLayoutProtocolSelector(ProtocolRepository protocolRepository) {
		this.protocolRepository = protocolRepository;
	}

	public StudyMatchResult selectForStudy(LayoutProtocol protocol, SessionStudy study, List priorStudies, Map facilityGroupIds) {
		// Only checked when the JVM runs with assertions enabled; otherwise an uncreated protocol
		// goes straight on to the prior search.
		assert protocol.isCreated();
		return findPriorMatch(study, protocol, priorStudies);
	}

	public List matchProcedures(SessionStudy study, WorklistRequestedProcedure context, boolean b, boolean b1) {
		LayoutProtocol protocol = findCustomProtocol(protocolRepository, study);
		if (protocol == null) {
			DebugManager.getDefault().printTrace("    No custom layout protocol matched");
			// The shared immutable empty list; callers cannot add to the result.
			return Collections.EMPTY_LIST;
		}
		return Collections.singletonList(protocol);
	}

	private static LayoutProtocol findCustomProtocol(ProtocolRepository protocolRepository, SessionStudy study) {
		Log.trace("__________[SEARCHING FOR CUSTOM LAYOUT PROTOCOLS]__________");
		Log.trace("[Modality: " + SessionSeries.findModality(study.getSeries()) + "]");
		// The modality is taken from the study's series, and protocols are tried in the order the
		// settings list them, so that order decides which one wins when several would match.
		for (Iterator it = protocolRepository.getDisplaySettings().getModalitySettings(SessionSeries.findModality(study.getSeries())).getProtocols().iterator(); it.hasNext();) {
			LayoutProtocol layoutProtocol = (LayoutProtocol) it.next();
			Log.trace("    Considering protocol: " + layoutProtocol.getTitle());
			// 0 matches against the current study
			if (layoutProtocol.matchesStudy(study, 0)) {
				return layoutProtocol;
			}
		}
		// Null means no protocol matched; matchProcedures turns it into an empty list.
		return null;
	}

	/**
	 * @return A PriorResult holding the current study and the matching prior study, or the current study alone if no prior matches. <b>Never returns null.</b>
	 */
	public static StudyMatchResult findPriorMatch(SessionStudy currentStudy, LayoutProtocol protocol, List priorStudies) {
		// A protocol that is not supported skips the prior search entirely, so the result holds
		// only the current study.
		if (!protocol.isSupported()) {
			Log.trace("    Layout protocol does not use priors");
			return PriorResult.singleton(currentStudy);
		}

		Log.trace("__________[LOOKING FOR MATCHING PRIOR STUDIES]__________");
		Log.trace("[Current Study: " + SessionStudy.describeStudy(currentStudy) + "]");
		Log.trace("[Protocol: " + protocol.getTitle() + "]");
		// The date comparison below needs the current date, so without one no prior can be chosen.
		if (currentStudy.getStudyDate() == null) {
			Log.warning("    Current study has no date, will not match a prior study.");
			return PriorResult.singleton(currentStudy);
		}

		// The first match in this sorted order is returned, so the sort order decides which of
		// several matching priors is used.
		List potentiallyMostRelevantPriorStudiesList = CollectionUtilities.sort(priorStudies);
		for (Iterator iterator = potentiallyMostRelevantPriorStudiesList.iterator(); iterator.hasNext();) {
			// isInterrupted leaves the thread's interrupt flag set, so the caller still sees the
			// interruption after this early return.
			if (Thread.currentThread().isInterrupted()) {
				return PriorResult.singleton(currentStudy);
			}

			SessionStudy priorStudy = (SessionStudy) iterator.next();

			//don't compare current study to itself
			if (priorStudy == currentStudy) {
				continue;
			}

			Log.trace("    Considering study: " + SessionStudy.describeStudy(priorStudy));
			// consider the next possible prior study if this one has no date
			if (priorStudy.getStudyDate() == null) {
				Log.warning("        Not a match: study has no date.");
				continue;
			}
			// consider the next possible prior if this one is more recent than
			// the current
			if (currentStudy.getStudyDate().before(priorStudy.getStudyDate())) {
				Log.trace("        Not a match: considered study is more recent");
				continue;
			}

			// 1 matches against a prior study
			if (protocol.matchesStudy(priorStudy, 1)) {
				// The result map holds exactly two entries: the current study under CURRENT and
				// the chosen prior under MOST_RECENT_FIRST.
				return new PriorResult(CollectionUtilities.finalLinkedHashMap(PriorKeys.CURRENT, currentStudy, PriorKeys.MOST_RECENT_FIRST, priorStudy));
			}
		}
		// if no matches, return a result with a currentStudy
		return PriorResult.singleton(currentStudy);
	}

	public StudyMatchResult buildItem(ProtocolSearchRequest searchContext, SessionStudy currentStudy, List priors, Map facilityGroupIds) {
		// The search context must be a LayoutProtocol, or the cast throws ClassCastException.
		return selectForStudy((LayoutProtocol) searchContext, currentStudy, priors, facilityGroupIds);
	}
}
