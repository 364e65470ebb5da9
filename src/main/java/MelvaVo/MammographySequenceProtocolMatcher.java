/*
 * Chooses mammography sequence protocols for a study and the prior studies to compare it with.
 * matchProcedures builds each stored definition into a protocol and matches it against the current
 * study alone. It keeps those with at least one matched current dataset type, with a default
 * protocol as a fallback. findMatchingPriorStudies matches the chosen protocol against each prior
 * and picks a default prior, either the latest MG prior for diagnostic studies or one found
 * through a date window. Matching reads images through viewSource, whose entries are replaced
 * before each stage. The current stage therefore depends on which study's series were registered
 * last.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import Viewer.Layout.Grid;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MammographySequenceProtocolMatcher implements ProtocolSelector {
    private static final String DEFAULT_NAME = "Default";
    private static final String DEFAULT_PROTOCOL_NAME = "Default Protocol";
    /**
     * Steps with these ids are removed before matching, so they count neither as matched steps nor
     * in the step total used for the percentage.
     */
    private static final Set excludedStepIds = CollectionUtilities.finalSet(new DynamicStepId[] {DynamicStepId.MAMMOGRAPHY_CATCH_ALL, DynamicStepId.FOUR_BY_TWO_ADDITIONAL_VIEWS});

    /**
     * Shared, mutable image lookup. registerImages and registerAllImages replace its entries, and
     * every later call that matches or describes images depends on the latest replacement.
     */
    private final KvCollectionAccess viewSource;
    private final SeriesInfo matchSettings;
    /**
     * The default prior is searched for around the current study date minus the offset, within
     * plus or minus the radius; with the default 365 and 60 that is roughly 305 to 425 days
     * earlier.
     */
    private final int priorRangeOffsetDays;
    private final int priorRangeRadiusDays;
    private final PreferenceItemStore protocolRepository;
    private final ProtocolStepBuilder protocolBuilder;
    private static final String DIAGNOSTIC_CODE = "DIAG";
    /**
     * When true, a current study whose description contains DIAG takes the latest earlier MG prior
     * instead of the date-window search.
     */
    private final boolean diagnosticPriorEnabled;

    private static final String RIA_CODE = "RIA";
    private static final String PRIOR_OFFSET_KEY = "priorDateRangeOffsetInDays";
    private static final String PRIOR_RADIUS_KEY = "priorDateRangeRadiusInDays";
    private static final int DEFAULT_OFFSET_DAYS = 365;
    private static final int DEFAULT_RADIUS_DAYS = 60;

    public MammographySequenceProtocolMatcher(PreferenceItemStore protocolRepository, ProtocolStepBuilder protocolBuilder,
            KvCollectionAccess viewSource, SeriesInfo pref, int priorRangeOffsetDays, int priorRangeRadiusDays,
            boolean diagnosticPriorEnabled) {
        this.protocolRepository = protocolRepository;
        this.protocolBuilder = protocolBuilder;
        this.viewSource = viewSource;
        this.matchSettings = pref;
        this.priorRangeOffsetDays = priorRangeOffsetDays;
        this.priorRangeRadiusDays = priorRangeRadiusDays;
        this.diagnosticPriorEnabled = diagnosticPriorEnabled;
    }

    /**
     * The current study's series must be registered first, because logStudy, hasMammographyViews
     * and every protocol match read images through viewSource.
     */
    @Override
    public List matchProcedures(SessionStudy study, WorklistRequestedProcedure procedure, boolean includeUnmatched,
            boolean returnDefaultProtocol) {
        Log.trace("________[SEARCHING FOR MAMMOGRAPHY SEQUENCE PROTOCOLS]_______");
        registerImages(study);
        logStudy(study, viewSource);
        if (!hasMammographyViews(study)) {
            Log.trace("    Not matching sequence protocols since the study does not contain any MG images.");
            // Without any known mammography view nothing is returned, not even the default
            // protocol. The returned list is the shared immutable empty list.
            return Collections.EMPTY_LIST;
        }

        int matchedProtocols = 0;
        List matchingProtocols = new ArrayList();
        // Candidates arrive sorted by ProtocolMatch.byMatchQuality, and that order is kept in the
        // result.
        for (Iterator it = buildSequenceCandidates(study).iterator(); it.hasNext();) {
            ProtocolMatch match = (ProtocolMatch) it.next();
            // A protocol counts as matched only if it shows at least one dataset type from the
            // current study's images.
            if (ProtocolMatch.imageTypeMatchesOf(match) > 0) {
                Log.trace("    Matched: " + ProtocolMatch.protocolOf(match).getTitle());
                ++matchedProtocols;
                matchingProtocols.add(ProtocolMatch.protocolOf(match));
            } else {
                Log.trace("    Not matched: " + ProtocolMatch.protocolOf(match).getTitle());
                if (includeUnmatched) {
                    matchingProtocols.add(ProtocolMatch.protocolOf(match));
                }
            }
        }

        Log.trace(" => Matched " + matchedProtocols + " out of " + matchingProtocols.size() + " SequenceProtocols"
                        + (returnDefaultProtocol && matchedProtocols == 0 ? ", returning the default protocol." : "."));
        // The default protocol goes first, ahead of any unmatched protocols that includeUnmatched
        // added.
        if (returnDefaultProtocol && matchedProtocols == 0) {
            matchingProtocols.add(0, createDefaultProtocol());
        }
        return matchingProtocols;
    }

    /**
     * Returns a single-study result when the current study has no date or the search is
     * interrupted. Otherwise it merges the nearest priors with a view around the chosen default
     * prior. That default prior may be null when no candidate qualifies.
     */
    public StudyMatchResult findMatchingPriorStudies(LayoutProtocol2 protocol, SessionStudy current, List priorStudies,
            Map layoutPrimitives) {
        Log.trace(" __________[LOOKING FOR MATCHING PRIOR STUDIES]__________");
        if (current.getStudyDate() == null) {
            Log.warning("    Current study has no date, will not match a prior study.");
            return PriorResult.singleton(current);
        }

        // Null here means the thread was interrupted while priors were being matched.
        Map allMatchedPriors = buildPriorCandidates(protocol, current, priorStudies);
        if (null == allMatchedPriors) {
            return PriorResult.singleton(current);
        }
        // The studies come from a HashMap's keys, so their order is not defined; only priors with
        // at least one secondary match are included.
        ArrayList studies = new ArrayList(allMatchedPriors.keySet());
        StudyMatchResult smartView = StudyComparisonUtil.findNearestPriors(protocol, current, studies);
        SessionStudy defaultPrior = null;

        // The diagnostic path also looks at priors that matched no protocol step, as long as they
        // are MG and not dated after the current study.
        if (isDiagnosticStudy(current)) {
            defaultPrior = findMostRecentPrior(current, priorStudies, layoutPrimitives);
        }
        if (defaultPrior == null) {
            defaultPrior = findDefaultPrior(protocol, current, priorStudies, allMatchedPriors);
        }

        return StudyComparisonUtil.buildPriorView(current, studies, defaultPrior).merge(smartView);
    }

    /**
     * Searches three groups in turn and stops at the first group that holds a matched prior. The
     * first group holds in-range priors sorted by ProtocolMatch's date comparator for the base
     * date. The second holds more recent priors, in reverse of the order findPriors gives them.
     * The third holds older priors, in the order findPriors gives them. The first match of the
     * chosen group wins.
     */
    private SessionStudy findDefaultPrior(LayoutProtocol2 protocol, SessionStudy current, List priorStudies,
            Map allMatchedPriors) {
        assert current.getStudyDate() != null;
        Log.trace("[Looking for DEFAULT prior. Smart prior range : " + priorRangeOffsetDays + " days ago +/- "
                        + priorRangeRadiusDays + " days]");
        // Example: with an offset of 365, base is the day boundary 365 days before the current
        // study date; findPriors then partitions the priors around it using the radius.
        Date base = PriorSelection.getDayBoundary(current.getStudyDate(), -priorRangeOffsetDays, false);
        PriorSelection priorPartitions = PriorSelection.findPriors(current, priorStudies, base, priorRangeRadiusDays,
                true);
        Log.trace("    Looking at studies in date range:");
        // collect drops priors that are not in allMatchedPriors, so a study in range that matched
        // nothing never becomes the default.
        List matchingProtocols = CollectionUtilities.sort(collect(allMatchedPriors, priorPartitions
                        .getInRangePriors()), ProtocolMatch.createDateComparator(base));
        if (matchingProtocols.isEmpty()) {
            Log.trace("    No matching prior in date range, looking at more recent studies:");
            matchingProtocols = collect(allMatchedPriors, CollectionUtilities.reverse(priorPartitions
                            .getRecentPriors()));
        }
        if (matchingProtocols.isEmpty()) {
            Log.trace("    No matching prior in date range or more recent,looking at older studies:");
            matchingProtocols = collect(allMatchedPriors, priorPartitions.getOlderPriors());
        }
        if (matchingProtocols.isEmpty()) {
            Log.trace("    No matching DEFAULT prior.");
            return null;
        }
        // The groups are lists of ProtocolMatch, so the prior study is read from the match.
        SessionStudy defaultPrior = ((ProtocolMatch) matchingProtocols.get(0)).getStudy();
        Log.trace("    Found a matching prior: " + SessionStudy.describeStudy(defaultPrior));
        return defaultPrior;
    }

    /**
     * Maps each prior study to its ProtocolMatch, keeping only priors with at least one matched
     * prior dataset type.
     */
    private Map buildPriorCandidates(LayoutProtocol2 protocol, SessionStudy current, List priorStudies) {
        Map allMatchedPriors = Maps.newHashMap();
        List allStudies = Lists.newArrayList(new SessionStudy[]{current});
        allStudies.addAll(priorStudies);
        // The current study's and all priors' series are registered together, because each match
        // shows current and prior images side by side.
        registerAllImages(allStudies);

        for (Iterator it = priorStudies.iterator(); it.hasNext();) {
            SessionStudy prior = (SessionStudy) it.next();
            // The interrupt flag is checked and left set, so the caller can still see it after
            // this returns null.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            ProtocolMatch match = matchProtocol(protocol, current, prior);
            Log.trace("        " + match.getSecondaryMatchCount() + " matching prior dataset types for: "
                            + SessionStudy.describeStudy(prior) + describeMammographyViews(prior, viewSource));
            if (match.getSecondaryMatchCount() > 0) {
                allMatchedPriors.put(match.getStudy(), match);
            }
        }
        return allMatchedPriors;
    }

    /**
     * Replaces the view source's entries with the series of every given study, in list order.
     */
    private void registerAllImages(List studies) {
        List allImages = new ArrayList();
        for (Iterator it = studies.iterator(); it.hasNext();) {
            SessionStudy study = (SessionStudy) it.next();
            allImages.addAll(study.getSeries());
        }
        viewSource.setEntries(allImages);
    }

    private void registerImages(SessionStudy study) {
        viewSource.setEntries(study.getSeries());
    }

    /**
     * An MG definition with the default names, a null fourth argument and no entries in either
     * list, built by the same builder as the stored protocols.
     */
    private LayoutProtocol2 createDefaultProtocol() {
        StudyViewDefinition def = new StudyViewDefinition(NameFormatter.MG, DEFAULT_NAME, DEFAULT_PROTOCOL_NAME, null,
                Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        return protocolBuilder.buildProtocol(def);
    }

    /**
     * Every stored definition is built and matched with a null prior, so only the protocol's study
     * list is run.
     */
    private List buildSequenceCandidates(SessionStudy study) {
        List matches = new ArrayList();
        for (Iterator it = getProtocols().iterator(); it.hasNext();) {
            StudyViewDefinition def = (StudyViewDefinition) it.next();
            matches.add(matchProtocol(protocolBuilder.buildProtocol(def), study, (SessionStudy) null));
        }
        return CollectionUtilities.sort(matches, ProtocolMatch.byMatchQuality());
    }

    /**
     * Copies the repository's items into a new list; an item that is not a StudyViewDefinition
     * throws ClassCastException.
     */
    public List getProtocols() {
        List protocols = new ArrayList();
        for (Iterator it = protocolRepository.getAllItems().iterator(); it.hasNext();) {
            StudyViewDefinition def = (StudyViewDefinition) it.next();
            protocols.add(def);
        }
        return protocols;
    }

    /**
     * With a null prior the protocol's study list is run; otherwise its series list is run.
     * Image-type matches count distinct dataset types among current images, and secondary matches
     * count them among the other images. The percentage is matched steps divided by remaining
     * steps; because the division is in double arithmetic, an empty step list gives NaN or
     * infinity rather than an exception.
     */
    public ProtocolMatch matchProtocol(LayoutProtocol2 protocol, SessionStudy current, SessionStudy prior) {
        List allSteps = filterExcludedSteps(prior == null ? protocol.getStudyList() : protocol.getSeriesList());
        // The prior is passed both as the only prior and as the default prior of the composite.
        StudyMatchResult compositeStudy = StudyComparisonUtil.buildPriorView(current, Collections.singletonList(prior), prior);
        List matches = ProtocolStepRunner.runAllSteps(allSteps, compositeStudy, viewSource, matchSettings, new Grid(1, 1));
        int imageTypeMatches = countMatchedDatasetTypes(matches, true);
        int secondaryMatches = countMatchedDatasetTypes(matches, false);
        double percentage = (double) matches.size() / allSteps.size();
        return new ProtocolMatch(protocol, prior, imageTypeMatches, matches.size(), secondaryMatches, percentage);
    }

    private static List filterExcludedSteps(List allSteps) {
        List filtered = new ArrayList();
        for (Iterator it = allSteps.iterator(); it.hasNext();) {
            IntPoint step = (IntPoint) it.next();
            if (step instanceof LayoutStepKey && excludedStepIds.contains(((LayoutStepKey) step).getStepId())) {
                continue;
            }
            filtered.add(step);
        }
        return filtered;
    }

    private int countMatchedDatasetTypes(List matches, boolean currentImages) {
        Set datasetTypes = new HashSet();
        for (Iterator it = matches.iterator(); it.hasNext();) {
            RealizedStep step = (RealizedStep) it.next();
            for (Iterator ig = MammographyViews.getAllImages(step).iterator(); ig.hasNext();) {
                StudyContext image = (StudyContext) ig.next();
                // The selection keeps either only current-source images or only non-current ones,
                // and only those the step rates above zero. Example: current images of types A, A
                // and B with positive priority give 2.
                if (currentImages == (image.getSource() == PriorKeys.CURRENT) &&
                        step.getPriority(image) > 0) {
                    datasetTypes.add(image.getDatasetType());
                }
            }
        }
        return datasetTypes.size();
    }

    private static long absoluteDateDifference(Date startDate, Date endDate) {
        return Math.abs(startDate.getTime() - endDate.getTime());
    }

    /**
     * True as soon as any image found through viewSource has a view code other than UNKNOWN; it
     * depends on the study's series having been registered.
     */
    private boolean hasMammographyViews(SessionStudy study) {
        for (Iterator iter = MammographyUtil.collectImages(viewSource, study).iterator(); iter.hasNext();) {
            ViewContext image = (ViewContext) iter.next();
            if (MammographyUtil.getMammographyView(image).getView() != MammographyViewCode.UNKNOWN) {
                return true;
            }
        }
        return false;
    }

    private static void logStudy(SessionStudy study, KvCollectionAccess viewSource) {
        Log.trace("    " + SessionStudy.describeStudy(study) + ", " + describeMammographyViews(study, viewSource));
    }

    /**
     * The matches of the given studies, in their order; studies without a match are left out.
     */
    private static List collect(Map matchesByStudy, Collection studies) {
        List result = new ArrayList();
        for (Iterator it = studies.iterator(); it.hasNext();) {
            Object match = matchesByStudy.get(it.next());
            if (match != null) {
                result.add(match);
            }
        }
        return result;
    }

    /**
     * Unlike hasMammographyViews, this keeps UNKNOWN views in the list; the text reads unknown
     * only when no images are found at all.
     */
    private static String describeMammographyViews(SessionStudy study, KvCollectionAccess viewSource) {
        List views = new ArrayList();
        List images = MammographyUtil.collectImages(viewSource, study);
        for (Iterator iter = images.iterator(); iter.hasNext();) {
            ViewContext image = (ViewContext) iter.next();
            MammographyView pview = MammographyUtil.getMammographyView(image);
            views.add(pview);
        }
        return "mammography views: " + (images.isEmpty() ? "unknown" : views.toString());
    }

    /**
     * Example: the description "Diagnostic Mammo" becomes "DIAGNOSTIC MAMMO", which contains DIAG.
     * A null description becomes empty and never matches, and the feature flag must also be on.
     */
    private boolean isDiagnosticStudy(SessionStudy study) {
        String description = study.getDescription();
        String descriptionString = description == null ? "" : description.toUpperCase();
        return diagnosticPriorEnabled && descriptionString.indexOf(DIAGNOSTIC_CODE) >= 0;
    }

    /**
     * Returns the first prior, in CollectionUtilities.sort order, that passes four checks. It is
     * not the current study, it has a date, it is not dated after the current study, and it
     * resolves to MG modality. Null means no prior passed.
     */
    private SessionStudy findMostRecentPrior(SessionStudy current, List priorStudies, Map layoutPrimitives) {
        assert current.getStudyDate() != null;
        Log.trace("[Current study: " + SessionStudy.describeStudy(current) + "]");
        Log.trace("[Special matching behavior for " + RIA_CODE + "]");
        Log.trace("    Selecting most recent prior:");
        for (Iterator it = CollectionUtilities.sort(priorStudies).iterator(); it.hasNext();) {
            SessionStudy prior = (SessionStudy) it.next();
            if (prior == current) {
                continue;
            }
            if (prior.getStudyDate() == null) {
                Log.trace("        Not a match(no date): " + SessionStudy.describeStudy(prior));
                continue;
            }
            // after is strict, so a prior on the same date as the current study is accepted.
            if (prior.getStudyDate().after(current.getStudyDate())) {
                Log.trace("        Not a match(too recent): " + SessionStudy.describeStudy(prior));
                continue;
            }
            // Modality is resolved from the prior together with its worklist procedure, looked up
            // in layoutPrimitives by the prior study.
            if (NameFormatter.MG !=
                            ViewingFrameLayoutMatcher.resolveStudyModality(prior,
                                            (WorklistRequestedProcedure) layoutPrimitives.get(prior))) {
                Log.trace("        Not a match(not MG modality): " + SessionStudy.describeStudy(prior));
                continue;
            }
            Log.trace("        Match successful: " + SessionStudy.describeStudy(prior));
            // This replaces viewSource's entries with only the chosen prior's series; the current
            // study's series are no longer registered.
            registerImages(prior);
            return prior;
        }
        Log.trace("    No matching prior, returning null");
        return null;
    }

    /**
     * Reads the offset and radius from the control file, falling back to 365 and 60. The step
     * builder is created from the given orientation. The protocols come from the primary MG data
     * host's layout checker. The diagnostic prior rule is on only when the server name equals RIA.
     */
    public static ProtocolSelector createMatcher(Viewer viewer, KvCollectionAccess viewSource, AnatomicalOrientation pview) {
        ProtocolRepository bus = viewer.getContext();
        ControlFile file = bus.getControlFile();
        int priorRangeOffsetDays = file.getInt("MelvaVo", PRIOR_OFFSET_KEY, DEFAULT_OFFSET_DAYS);
        int priorRangeRadiusDays = file.getInt("MelvaVo", PRIOR_RADIUS_KEY, DEFAULT_RADIUS_DAYS);
        SeriesInfo pref = new SeriesInfo(file);
        LayoutStateChecker protocolRepository =
                bus.getDataHost(NameFormatter.MG).getPrimary().getLayoutChecker();
        return new MammographySequenceProtocolMatcher(protocolRepository, ProtocolStepBuilder.create(pview), viewSource, pref,
                priorRangeOffsetDays, priorRangeRadiusDays, RIA_CODE.equals(bus.getServerName()));
    }

    /**
     * fp must be a LayoutProtocol2; any other request type throws ClassCastException.
     */
    @Override
    public StudyMatchResult buildItem(ProtocolSearchRequest fp, SessionStudy study, List priorStudies, Map layoutPrimitives) {
        return findMatchingPriorStudies((LayoutProtocol2) fp, study, priorStudies, layoutPrimitives);
    }

    /**
     * Returns the absolute gap in milliseconds, so the order of the two dates does not matter.
     */
    public static long dateDifferenceMillis(Date start, Date end) {
        return absoluteDateDifference(start, end);
    }
}
