/*
 * Selects layout protocols for a study in two separate ways. matchProcedures runs the procedure
 * code, USD and study description stages in turn, and passes each stage the list built so far so
 * that it only tests the remaining protocols; it can also append the rest at the end. buildItem
 * and findMatchingPriors instead pick prior studies for one protocol: they filter by resolved
 * modality, by date and by at least one matching criterion, then ask StudyComparisonUtil for the
 * nearest ones. Both paths read the protocol collection given to the constructor, and neither
 * keeps any other state between calls.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;

import DataStructures.CollectionUtilities;

import StringUtilities.StringPad;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Orders sequence protocols by match strength: procedure code, full USD, partial USD (all body
 * parts, then any), then study description. Each stage only sees protocols not matched earlier, so
 * none appears twice.
 */
public class SequenceProtocolMatcher implements ProtocolSelector {
    /**
     * Reason strings for logSkippedStudy. logPadWidth is taken from MSG_SKIP_NEWER_THAN_STUDY
     * alone, so a new message longer than that one would not be covered by the padding width.
     */
    public static final String MSG_SKIP_MISSING_DATE = "Skipping (missing date)";
    public static final String MSG_SKIP_NEWER_THAN_STUDY = "Skipping (More recent than current study)";
    public static final String MSG_INCLUDE_NEWER_THAN_RANGE = "Including (More recent than date range)";
    public static final String MSG_INCLUDE_OLDER_THAN_RANGE = "Including (Older than date range)";
    public static final String MSG_INCLUDE_IN_PRIOR_RANGE = "Including (in prior date range)";
    /**
     * The width of the longest message (41 characters), so logged reasons line up.
     */
    public static final int logPadWidth = MSG_SKIP_NEWER_THAN_STUDY.length();
    /**
     * Stored as given, without copying. Every stage and the andLoadThemAll step read it again, so
     * its iteration order decides the order of the procedure-code matches, the study-description
     * matches and the appended leftovers.
     */
    private final Collection sequenceProtocols;

    public SequenceProtocolMatcher(Collection sequenceProtocols) {
        this.sequenceProtocols = sequenceProtocols;
    }

    /**
     * Example: protocol A matches the procedure code, B matches both full USD and the description,
     * C matches only the description, and D matches nothing. The result is [A, B, C], or [A, B, C,
     * D] with andLoadThemAll. B appears once because the description stage excludes it.
     */
    @Override
    public List matchProcedures(SessionStudy usingThis, WorklistRequestedProcedure soLongAsThis, boolean andLoadThemAll, boolean skipSeries) {
        Log.trace("__________[SEARCHING FOR SEQUENCE PROTOCOLS]__________");
        List libs = Lists.newArrayList();
        // Without a worklist procedure, the code and USD stages are skipped.
        if (soLongAsThis != null) {
            // Replaces the empty list, so the procedure-code matches head the result and become
            // the exclusion list for the USD stage.
            libs = matchByProcedureCode(soLongAsThis);
            libs.addAll(matchByFullUsd(soLongAsThis, libs));
        }
        // Runs even without a worklist procedure. In that case the exclusion list is empty and
        // every protocol is tested against the study description.
        libs.addAll(matchByStudyDescription(usingThis, libs));
        // Unmatched protocols are appended last, in collection order.
        if (andLoadThemAll) {
            List leftovers = new ArrayList(sequenceProtocols);
            // removeAll relies on equals, so a protocol equal to one already matched is also
            // dropped from the leftovers.
            leftovers.removeAll(libs);
            libs.addAll(leftovers);
        }
        Log.trace(" => Matched " + libs.size() + " out of " + sequenceProtocols.size() + " SequenceProtocols");
        return libs;
    }

    private List matchByStudyDescription(SessionStudy study, List excluding) {
        Log.trace("__________[Matching by Study Description]__________");
        Log.trace("The study description is '" + study.getDescription() + "'");
        // Works on a copy, so removing the exclusions never changes sequenceProtocols itself.
        List leftovers = Lists.newArrayList(sequenceProtocols);
        leftovers.removeAll(excluding);
        List libs = Lists.newArrayList();
        Iterator it = leftovers.iterator();
        while (it.hasNext()) {
            LayoutProtocol2 lp = (LayoutProtocol2) it.next();
            if (ProtocolMatcher.matchesStudy(lp.getMatchCriteria(), study)) {
                Log.trace("    Matched: " + lp.getTitle());
                libs.add(lp);
            } else {
                Log.trace("    Not matched: " + lp.getTitle());
            }
        }
        return libs;
    }

    private List matchByProcedureCode(WorklistRequestedProcedure orThat) {
        Log.trace("__________[Matching by Procedure Code]__________");
        List libs = Lists.newArrayList();
        // Considers every protocol. Elements must be LayoutProtocol2, or the cast fails.
        for (LayoutProtocol2 lp : (Collection<LayoutProtocol2>) sequenceProtocols) {
            // Matches keep collection order. Unlike the USD stages, this list is not sorted.
            if (ProtocolMatcher.matchesProcedure(lp.getMatchCriteria(), orThat)) {
                Log.trace("    Matched: " + lp.getTitle());
                libs.add(lp);
            } else {
                Log.trace("    Not matched: " + lp.getTitle());
            }
        }
        return libs;
    }

    private List matchByFullUsd(WorklistRequestedProcedure procedure, List excluding) {
        Log.trace("__________[Matching by Uniform Study Descriptor]__________");
        Log.trace("----------[Full USD matches]----------");
        // Working list of protocols not yet matched. It is trimmed again below and then mutated by
        // matchByPartialUsd.
        List unmatchedLibs = Lists.newArrayList(sequenceProtocols);
        unmatchedLibs.removeAll(excluding);
        List libs = Lists.newArrayList();
        Iterator it = unmatchedLibs.iterator();
        while (it.hasNext()) {
            LayoutProtocol2 layoutProtocol = (LayoutProtocol2) it.next();
            if (ProtocolMatcher.matchesFullUsd(layoutProtocol.getMatchCriteria(), procedure)) {
                Log.trace("    Full match: " + layoutProtocol.getTitle());
                libs.add(layoutProtocol);
            } else {
                Log.trace("    No full match: " + layoutProtocol.getTitle());
            }
        }
        // Full matches are sorted and placed before any partial match.
        List sortedLibs = CollectionUtilities.sort(libs, clauseComparator());
        // Removes the full matches, so the partial stages cannot return them a second time.
        unmatchedLibs.removeAll(sortedLibs);
        // The returned list also carries the partial matches back to matchProcedures, where it
        // becomes part of the exclusion list for the description stage.
        sortedLibs.addAll(matchByPartialUsd(procedure, unmatchedLibs));
        return sortedLibs;
    }

    private List matchByPartialUsd(WorklistRequestedProcedure procedure, List unmatchedLibs) {
        Log.trace("----------[Partial USD matches (study contains all body parts from protocol)]----------");
        List libs = matchByBodyPartOperator(procedure, unmatchedLibs, Operator.CONTAINSALL);
        // Mutates the caller's working list, so the CONTAINSANY stage skips CONTAINSALL matches.
        unmatchedLibs.removeAll(libs);
        Log.trace("----------[Partial USD matches (study contains some body parts from protocol)]----------");
        // CONTAINSALL results stay ahead of CONTAINSANY results, because each group is sorted on
        // its own and then concatenated.
        libs.addAll(matchByBodyPartOperator(procedure, unmatchedLibs, Operator.CONTAINSANY));
        return libs;
    }

    private List matchByBodyPartOperator(WorklistRequestedProcedure forThis, List candidates, Operator operator) {
        List libs = Lists.newArrayList();
        for (LayoutProtocol2 lp : (List<LayoutProtocol2>) candidates) {
            if (ProtocolMatcher.matchesBodyPart(lp.getMatchCriteria(), forThis, operator)) {
                Log.trace("    Partial match: " + lp.getTitle());
                libs.add(lp);
            } else {
                Log.trace("    No partial match: " + lp.getTitle());
            }
        }
        return CollectionUtilities.sort(libs, clauseComparator());
    }

    /**
     * Orders protocols only by clause 0 of each protocol's third Match, using ClauseFormatter's
     * ordering.
     */
    public static Comparator clauseComparator() {
        final Comparator clCmp = ClauseFormatter.clauseComparator();
        Comparator cmp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Elements that are not LayoutProtocol2 throw ClassCastException here, at sorting
                // time.
                return compareProtocols((LayoutProtocol2) o1, (LayoutProtocol2) o2);
            }

            public int compareProtocols(LayoutProtocol2 a, LayoutProtocol2 b) {
                Match aMatch = a.getMatchCriteria().getThirdMatch();
                Match bMatch = b.getMatchCriteria().getThirdMatch();
                // Protocols whose third Match differs only after clause 0 compare as equal.
                return clCmp.compare(aMatch.getClause(0), bMatch.getClause(0));
            }
        };
        return cmp;
    }

    @Override
    public StudyMatchResult buildItem(ProtocolSearchRequest layout, SessionStudy currentStudy, List potentialPriors, Map studyToProcedureMap) {
        // Because of the cast, only LayoutProtocol2 requests work here. Any other
        // ProtocolSearchRequest throws ClassCastException.
        return findMatchingPriors((LayoutProtocol2) layout, currentStudy, potentialPriors, studyToProcedureMap);
    }

    /**
     * Returns a result holding only the current study when the protocol has no series, the current
     * study is undated, or no prior matches.
     */
    public StudyMatchResult findMatchingPriors(LayoutProtocol2 protocol, SessionStudy currentStudy, List potentialPriors, Map studyToProcedureMap) {
        Log.trace(" __________[LOOKING FOR MATCHING PRIOR STUDIES]__________");
        Log.trace("[Current study: " + SessionStudy.describeStudy(currentStudy) + "]");
        if (protocol.getSeriesList().isEmpty()) {
            Log.warning("    Current protocol has no comparison steps, will not match a prior study.");
            return PriorResult.singleton(currentStudy);
        }
        if (currentStudy.getStudyDate() == null) {
            Log.warning("    Current study has no date, will not match a prior study.");
            return PriorResult.singleton(currentStudy);
        }
        // Only studies whose resolved modality is the identical object are kept.
        List comparablePriors = filterByComparisonGroup(currentStudy, potentialPriors, studyToProcedureMap);
        List priorStudies = Lists.newArrayList();
        Iterator it = CollectionUtilities.sort(comparablePriors).iterator();
        while (it.hasNext()) {
            SessionStudy study = (SessionStudy) it.next();
            // The current study may be in the list; it is skipped by identity.
            if (study == currentStudy) {
                continue;
            } else {
                Date studyDate = study.getStudyDate();
                if (studyDate == null) {
                    logSkippedStudy(study, MSG_SKIP_MISSING_DATE);
                } else if (currentStudy.getStudyDate().before(studyDate)) {
                    logSkippedStudy(study, MSG_SKIP_NEWER_THAN_STUDY);
                } else {
                    // Null when the study has no entry in the map.
                    WorklistRequestedProcedure wlp = (WorklistRequestedProcedure) studyToProcedureMap.get(study);
                    StudyMatchCriteria matchCriteria = protocol.getMatchCriteria();
                    // The procedure and USD checks use the prior's own worklist entry, which may
                    // be null. The description check uses the study itself.
                    boolean matchesProcedureCode = ProtocolMatcher.matchesProcedure(matchCriteria, wlp);
                    boolean matchesUsd = ProtocolMatcher.matchesFullUsd(matchCriteria, wlp);
                    // Any one of procedure code, USD or study description is enough.
                    if (matchesProcedureCode || matchesUsd || ProtocolMatcher.matchesStudy(matchCriteria, study)) {
                        Log.trace("    Found a matching prior: " + SessionStudy.describeStudy(study));
                        priorStudies.add(study);
                    }
                }
            }
        }
        if (priorStudies.isEmpty()) {
            Log.trace("    No matching priors.");
            return PriorResult.singleton(currentStudy);
        }
        // The nearest priors are picked from all matches, then merged with the full match list.
        StudyMatchResult priorResult = StudyComparisonUtil.findNearestPriors(protocol, currentStudy, priorStudies);
        // Both the full list of accepted priors and the nearest-prior result go into the returned
        // value through merge.
        return new PriorResult(currentStudy, priorStudies).merge(priorResult);
    }

    /**
     * Keeps, in their given order, the studies from potentialPriors whose modality (resolved with
     * their own map entry) is the same object as the current study's. The current study passes its
     * own test, which is why findMatchingPriors skips it by identity.
     */
    private static List filterByComparisonGroup(SessionStudy study, List potentialPriors, Map studyToProcedureMap) {
        NameFormatter currentModality = ViewingFrameLayoutMatcher.resolveStudyModality(study, (WorklistRequestedProcedure) studyToProcedureMap.get(study));
        List filtered = Lists.newArrayList();
        Iterator it = potentialPriors.iterator();
        while (it.hasNext()) {
            SessionStudy otherStudy = (SessionStudy) it.next();
            NameFormatter otherModality = ViewingFrameLayoutMatcher.resolveStudyModality(otherStudy, (WorklistRequestedProcedure) studyToProcedureMap.get(otherStudy));
            // This is a reference comparison. Two NameFormatter objects that describe the same
            // modality but are distinct instances do not match, while two null results do match.
            if (currentModality == otherModality) {
                filtered.add(otherStudy);
            }
        }
        return filtered;
    }

    /**
     * The eight-space indent places these lines under the matching-priors trace lines.
     */
    public static void logSkippedStudy(SessionStudy s, String reason) {
        // Reason plus colon padded to 42 characters. Example: "Skipping (missing date):" gets
        // trailing spaces.
        Log.trace("        " + StringPad.fixedLen(reason + ":", logPadWidth + 1, ' ') + " " + SessionStudy.describeStudy(s));
    }
}
