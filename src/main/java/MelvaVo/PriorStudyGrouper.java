/*
 * Collects studies of the current patient and of relevant candidate patients, groups them into
 * prior entries, sorts them, and splits the sorted list around the first entry whose order matches
 * the current workflow item. groupPriors runs sortedPriors, which calls collectPriors and through
 * it ensureCurrentOrder, then groupByAnchor, which returns a ListedPriorStudyGroups.
 * getRelatedStudyIds supplies the order IDs used for matching. All methods are static and keep no
 * state between calls.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.CandidatePatientIdManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class PriorStudyGrouper {

    /**
     * Builds the order IDs counted as the current study: one with patient, accession and study
     * UID, plus one per linked accession with patient and accession only; duplicates collapse in
     * the set.
     */
    public static ImmutableSet getRelatedStudyIds(final UniversalWorkflowItemId workflowItemId) {
        // Without a relevant order the set is empty, so groupByAnchor finds no anchor and every
        // prior goes to the fourth list.
        if (!OrderIdFactory.hasRelevantOrder(workflowItemId)) {
            return ImmutableSet.of();
        }

        final ImmutableSet.Builder builder = ImmutableSet.builder();

        builder.add(new SimpleOrderId(
                workflowItemId.getPatientId(),
                workflowItemId.getAccessionNumber(),
                workflowItemId.getStudyInstanceUid()));

        for (final String linkedAccession : workflowItemId.getLinkedAcccessionNumbers()) {
            builder.add(new SimpleOrderId(workflowItemId.getPatientId(), linkedAccession));
        }

        return builder.build();
    }

    /**
     * The applyPriorFilter flag decides whether RelevantPriorUtil.filterByPrior narrows the
     * collected entries before sorting.
     */
    public static PriorItemSource groupPriors(
            final OrderId currentOrder,
            final UniversalWorkflowItemId workflowItemId,
            final RelevantPriorManager priorManager,
            final SeriesCollector dataModel,
            final boolean applyPriorFilter) {

        List<PriorEntry> priors =
                sortedPriors(
                        currentOrder,
                        workflowItemId,
                        priorManager,
                        dataModel,
                        applyPriorFilter);

        return groupByAnchor(priors, workflowItemId);
    }

    public static PriorItemSource groupPriorsFor(
            final Viewer v) {

        UniversalWorkflowItemId id = v.getLoadManager().getWorkflowItemId();

        return groupPriors(
                OrderIdFactory.toOrderId(id),
                id,
                v.getLoadManager().getRelevantPriorManager(),
                v.getModel().getSeries(),
                true);
    }

    private static PriorItemSource groupByAnchor(
            final List<PriorEntry> priors,
            final UniversalWorkflowItemId workflowItemId) {
        if (priors.isEmpty()) {
            return emptyGroups();
        }

        List<PriorEntry> reportItems = new ArrayList<PriorEntry>();
        List<PriorEntry> olderImages = new ArrayList<PriorEntry>();
        List<PriorEntry> laterImages = new ArrayList<PriorEntry>();
        List<PriorEntry> seriesItems = new ArrayList<PriorEntry>();

        final ImmutableSet relatedIds = getRelatedStudyIds(workflowItemId);
        int anchorIndex = -1;

        // The anchor is the first entry, in sorted order, whose order ID is in the related set.
        for (int i = 0; i < priors.size(); ++i) {
            if (relatedIds.contains(priors.get(i).getOrderId())) {
                anchorIndex = i;
                break;
            }
        }

        // No anchor: every entry goes to the fourth list and the other three stay empty.
        if (anchorIndex == -1) {
            seriesItems.addAll(priors);
        } else {
            // Up to this index only the anchor itself is related, so all earlier entries go to
            // olderImages. Example: sorted [A, B, C, D, E] with B and D related gives anchor 1,
            // older [A], report [B, D], later [C, E].
            for (int i = 0; i <= anchorIndex; ++i) {
                final PriorEntry entry = priors.get(i);

                if (relatedIds.contains(entry.getOrderId())) {
                    reportItems.add(entry);
                } else {
                    olderImages.add(entry);
                }
            }

            for (int i = anchorIndex + 1; i < priors.size(); ++i) {
                final PriorEntry entry = priors.get(i);

                if (relatedIds.contains(entry.getOrderId())) {
                    reportItems.add(entry);
                } else {
                    laterImages.add(entry);
                }
            }
        }

        // Argument order matches the ListedPriorStudyGroups constructor, so getOrderItems returns
        // olderImages, getReportItems reportItems and getImageItems laterImages.
        return new ListedPriorStudyGroups(olderImages, reportItems, laterImages, seriesItems);
    }

    public static PriorItemSource emptyGroups() {
        return new ListedPriorStudyGroups(
                ImmutableList.<PriorEntry>of(),
                ImmutableList.<PriorEntry>of(),
                ImmutableList.<PriorEntry>of(),
                ImmutableList.<PriorEntry>of());
    }

    private static List<PriorEntry> sortedPriors(
            final OrderId currentOrder,
            final UniversalWorkflowItemId workflowItemId,
            final RelevantPriorManager priorManager,
            final SeriesCollector dataModel,
            final boolean applyPriorFilter) {

        List<PriorEntry> priors =
                collectPriors(
                        currentOrder,
                        workflowItemId,
                        priorManager,
                        dataModel,
                        applyPriorFilter);

        // Sorting runs after ensureCurrentOrder inside collectPriors, so an appended current entry
        // is placed by the comparator like any other.
        Collections.sort(priors, dateComparator());

        return priors;
    }

    private static Comparator dateComparator() {

        return new Comparator() {

            public int compareEntries(final PriorEntry left, final PriorEntry right) {
                final SessionStudy leftStudy = left.getPrimaryOrder();
                final SessionStudy rightStudy = right.getPrimaryOrder();

                // Reference equality first covers two null primary orders, which compare equal; a
                // single null sorts before any study, and otherwise SessionStudy.compareStudy
                // decides.
                if (leftStudy == rightStudy) {
                    return 0;
                }

                if (leftStudy == null) {
                    return -1;
                }

                if (rightStudy == null) {
                    return 1;
                }

                return leftStudy.compareStudy(rightStudy);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((PriorEntry) o1, (PriorEntry) o2);
            }
        };
    }

    private static List<PriorEntry> collectPriors(
            final OrderId currentOrder,
            final UniversalWorkflowItemId workflowItemId,
            final RelevantPriorManager priorManager,
            final SeriesCollector dataModel,
            final boolean applyPriorFilter) {

        // The patient used for filtering and for ensureCurrentOrder comes from the current order,
        // which need not match the candidate manager's current patient added just below.
        final String patientId = currentOrder.getPatientId();
        final CandidatePatientIdManager candidateManager = priorManager.getCandidatePatientIdManager();

        final Set<String> patientIds = new HashSet<String>();
        patientIds.add(candidateManager.getCurrentPatientId());

        Set<String> pendingCandidates = candidateManager.getCandidatePatientIds();

        // A candidate is added when the manager marks it relevant or the prior manager reports a
        // relevant order for it; a null candidate set adds nothing.
        if (pendingCandidates != null) {
            for (String candidateId : pendingCandidates) {
                if (candidateManager.isCandidatePatientRelevant(candidateId)
                        || priorManager.hasRelevantOrder(candidateId)) {
                    patientIds.add(candidateId);
                }
            }
        }

        Predicate studyFilter = new Predicate() {

            @Override
            public boolean evaluate(final Object o) {
                SeriesSetPatient studyPatient = ((SessionStudy) o).getListener();

                // If the order's patient is in the set, studies of any collected patient pass;
                // otherwise only that patient's own studies do. Example: set {P1, C2} with order
                // patient P1 accepts P1 and C2 studies; order patient P3 accepts only P3.
                if (patientIds.contains(patientId)) {
                    return patientIds.contains(studyPatient.getPatientId());
                }

                return patientId.equals(studyPatient.getPatientId());
            }
        };

        List<SessionStudy> candidateStudies = CollectionUtilities.filter(
                dataModel.getStudies(),
                studyFilter);

        List<PriorEntry> priors = PriorEntry.groupByOrder(dataModel, candidateStudies);

        if (applyPriorFilter) {
            priors = RelevantPriorUtil.filterByPrior(priors, priorManager);
        }

        priors = ensureCurrentOrder(patientId, priors, workflowItemId);

        return priors;
    }

    private static List<PriorEntry> ensureCurrentOrder(
            final String patientId,
            final List<PriorEntry> priors,
            final UniversalWorkflowItemId workflowItemId) {

        List<PriorEntry> ensured = new ArrayList<PriorEntry>(priors);
        final OrderId currentOrder = OrderIdFactory.toOrderId(workflowItemId);

        // Nothing is added when the workflow item has no relevant order or its order belongs to a
        // patient other than the one being collected.
        if (!OrderIdFactory.hasRelevantOrder(workflowItemId)
                || !OrderIdFactory.hasPatientId(currentOrder, patientId)) {
            return ensured;
        }

        // An entry whose order ID equals the current order means it is already present, so no
        // duplicate is added.
        for (PriorEntry entry : ensured) {
            if (currentOrder.equals(entry.getOrderId())) {
                return ensured;
            }
        }

        // Otherwise the current order is appended as an entry of its own, even when no loaded
        // study belongs to it.
        ensured.add(new PriorEntry(currentOrder));
        return ensured;
    }
}
