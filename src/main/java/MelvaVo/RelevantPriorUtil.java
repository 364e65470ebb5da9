/*
 * Filters studies and order entries down to relevant priors. Each filter wraps the relevant prior
 * manager in a fresh RelevantPriorFilter and applies it through a commons-collections predicate.
 * The candidate-based filters also require a study's patient id to be a candidate id or the
 * current patient id. The transformer maps any candidate id to the current patient id, so studies
 * filed under candidate ids report the current id.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableSet;
import com.syrobex.worklist.integration.CandidatePatientIdManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class RelevantPriorUtil {
    public static Transformer patientIdTransformer(Viewer viewer) {
        final CandidatePatientIdManager idManager = viewer.getLoadManager().getRelevantPriorManager()
                .getCandidatePatientIdManager();
        // The current patient id is captured when the transformer is built, not when it runs.
        final Set candidateIds = getCandidateIds(idManager);
        final String currentId = idManager.getCurrentPatientId();
        return new Transformer() {

            public Object transform(Object obj) {
                SessionStudy study = (SessionStudy) obj;
                String id = study.getListener().getPatientId();
                // A study whose patient id is a candidate reports the current id, and any other id
                // passes through. For example, with candidates {A, B} and current C, A becomes C
                // and D stays D.
                return candidateIds.contains(id) ? currentId : id;
            }
        };
    }

    public static List filterByPrior(List studies, RelevantPriorManager priorManager) {
        final RelevantPriorFilter priorFilter = createPriorChecker(priorManager);
        return CollectionUtilities.filter(studies, new Predicate() {

            public boolean evaluate(Object obj) {
                PriorEntry group = (PriorEntry) obj;
                OrderId orderId = group.getOrderId();
                // Each entry is kept or dropped by its order id alone.
                return priorFilter.isRelevantOrder(orderId);
            }
        });
    }

    /**
     * Keeps the report order headers (GartaTro.OrderHeader) of the patient's orders that the
     * viewer's relevant prior manager finds relevant.
     */
    public static Predicate createPatientFilter(Viewer viewer, final String patientId) {
        final RelevantPriorFilter priorFilter = createPriorChecker(viewer.getLoadManager().getRelevantPriorManager());
        return new Predicate() {
            public boolean evaluate(Object obj) {
                // The order id pairs the given patient id with each header's accession number.
                return priorFilter.isRelevantOrder(new SimpleOrderId(patientId, ((GartaTro.OrderHeader) obj).getAccession()));
            }
        };
    }

    public static boolean isRelevantOrder(OrderId orderId, RelevantPriorManager priorManager) {
        return createPriorChecker(priorManager).isRelevantOrder(orderId);
    }

    public static List filterByPriorStudy(List studies, RelevantPriorManager priorManager) {
        final RelevantPriorFilter priorFilter = createPriorChecker(priorManager);
        return CollectionUtilities.filter(studies, new Predicate() {
            public boolean evaluate(Object obj) {
                SessionStudy study = (SessionStudy) obj;
                return priorFilter.isRelevant(study);
            }
        });
    }

    public static List filterByCandidate(List studies, RelevantPriorManager priorManager,
            CandidatePatientIdManager idManager) {
        final RelevantPriorFilter priorFilter = createPriorChecker(priorManager);
        final Set candidateIds = getCandidateIdsWithCurrent(idManager);
        return CollectionUtilities.filter(studies, new Predicate() {
            public boolean evaluate(Object obj) {
                SessionStudy study = (SessionStudy) obj;
                // The patient id check comes first, so the prior check runs only for candidate or
                // current patients.
                return candidateIds.contains(study.getListener().getPatientId())
                        && priorFilter.isRelevantOrder(new SimpleOrderId(study));
            }
        });
    }

    public static List excludeAndFilter(ImmutableSet exclusionSet, List studies, RelevantPriorManager priorManager,
            CandidatePatientIdManager idManager) {
        // Filters by candidate and relevance first, then drops studies whose order id is in the
        // exclusion set.
        return excludeItems(exclusionSet, filterByCandidate(studies, priorManager, idManager));
    }

    private static List excludeItems(ImmutableSet exclusionSet, List items) {
        List results = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            SessionStudy item = (SessionStudy) i.next();
            // Membership depends on SimpleOrderId equality with the set's entries.
            if (!exclusionSet.contains(new SimpleOrderId(item)))
                results.add(item);
        }

        return results;
    }

    public static Set getCandidateIds(CandidatePatientIdManager idManager) {
        Set ids = idManager.getCandidatePatientIds();
        // A null set from the manager becomes an empty set, so callers never get null.
        return ids != null ? ids : new HashSet();
    }

    private static Set getCandidateIdsWithCurrent(CandidatePatientIdManager idManager) {
        Set ids = idManager.getCandidatePatientIds();
        ids = ids != null ? ids : new HashSet();
        // The current patient id is always added, so it passes the candidate check even when the
        // manager does not list it.
        ids.add(idManager.getCurrentPatientId());
        return ids;
    }

    private static RelevantPriorFilter createPriorChecker(RelevantPriorManager priorManager) {
        // Builds a new filter on every call; none is cached.
        return new RelevantPriorFilter(priorManager);
    }
}
