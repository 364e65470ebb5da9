/*
 * Static helpers for a worklist client's orders. They build order ids, workflow item ids and
 * linked-order groups; read order contents such as the patient name, study date, image counts,
 * audio and report; rank and change priorities; classify lock and dictation state; and read typed
 * values from the worklist service's property map. Site-dependent answers come from the order's
 * data service, found through WorklistDataServiceRegistry; with no registered service they fall
 * back to an empty priority map, the default date fields, or "not STAT". Dictation checks combine
 * the order's lowest PACS lock state from OrderStatusUtilities with the LocalOrderStateTracker's
 * state for the same workflow item. getStateMatchers builds an ordered list of predicates, and
 * getWorklistOrderState returns the state of the first one that matches.
 */
package com.syrobex.rwl.util;

import StringUtilities.StringCheck;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.util.OrderStatusUtilities;
import com.syrobex.datamodels.worklistcommon.StateUtilities;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKeyUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.dictation.DictationLockController;
import com.syrobex.rwl.dictation.OrderDictationState;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.localstate.LocalStateTrackerUtilities;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.util.extractors.WorklistOrderComparableExtractor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklist.integration.DefaultOrderId;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklistservice.lib.WorklistServices2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Worklist helpers of the radiologist's worklist, over the data model helpers: the order's lock
 * state on the PACS ("dictatable", "dictate-reserved", "dictate-locked", ..., "transcribed"; none
 * before the order is completed) together with its local dictation state decides what may be done
 * with it and how it is shown.
 */
public class WorklistOrderUtils extends com.syrobex.datamodels.worklist.util.WorklistOrderUtils {

    /**
     * Lock states from dictation onward. hasBeenDictated tests the order's lowest lock state
     * against this set, so "transcribed" or "addending" counts as dictated, while "dictate-locked"
     * and "dictate-parked" do not.
     */
    private static final Set DICTATED_LOCK_STATES = ImmutableSet.of("dictated", "transcribable",
            "transcribe-reserved", "transcribe-locked", "transcribed", "addending", "addendum-parked");

    /**
     * Raw-typed Guava Function adapters for use with transforms. This one delegates to
     * extractOrderId, so each order passed through it needs a non-null patient.
     */
    public static final Function EXTRACT_ORDER_ID = new Function<WorklistOrder, OrderId>() {
        public OrderId apply(WorklistOrder order) {
            return extractOrderId(order);
        }
    };

    /**
     * Takes an OrderId, not an order, so it is meant to be chained after EXTRACT_ORDER_ID when
     * only accession numbers are needed.
     */
    public static final Function EXTRACT_ACCESSION_NUMBER = new Function<OrderId, String>() {
        public String apply(OrderId orderId) {
            return orderId.getAccessionNumber();
        }
    };

    /**
     * Each apply looks up the order's site in the registry again and ranks the procedures'
     * priorities with that site's keys.
     */
    public static final Function EXTRACT_HIGHEST_PRIORITY_KEY = new Function<WorklistOrder, WorklistPropertyKey>() {
        public WorklistPropertyKey apply(WorklistOrder order) {
            return getOrderHighestPriorityKey(order);
        }
    };

    // Identifiers

    public static OrderId extractOrderId(WorklistOrder order) {
        // order.getPatient() is dereferenced directly, so an order without a patient throws
        // NullPointerException here.
        return new DefaultOrderId(order.getPatient().getPatientId(), order.getAccessionNumber());
    }

    /**
     * DefaultOrderId takes the patient id first and the accession number second, while
     * WorkflowItemId's constructor takes the accession number first; keep that difference in mind
     * when converting between the two.
     */
    public static OrderId extractOrderId(WorkflowItemId workflowItemId) {
        return new DefaultOrderId(workflowItemId.getPatientId(), workflowItemId.getAccessionNumber());
    }

    /**
     * Keeps the input order. Every element must be a WorkflowItemId or the cast throws
     * ClassCastException, and an empty collection gives an empty list.
     */
    public static List extractOrderIds(Collection workflowItemIds) {
        List orderIds = new ArrayList();
        for (Iterator it = workflowItemIds.iterator(); it.hasNext();) {
            orderIds.add(extractOrderId((WorkflowItemId) it.next()));
        }
        return orderIds;
    }

    /**
     * The leading order of a universal item id.
     */
    public static WorkflowItemId convert(UniversalWorkflowItemId itemId) {
        // Only the leading accession number is kept; linked accession numbers are dropped. The
        // arguments are in WorkflowItemId's accession-then-patient order.
        return new WorkflowItemId(itemId.getAccessionNumber(), itemId.getPatientId());
    }

    /**
     * Each linked accession number is paired with the universal id's patient id, since linked
     * orders always belong to the same patient. The list follows the linked set's iteration order.
     */
    public static ImmutableList<WorkflowItemId> extractLinkedWorkflowItemIds(UniversalWorkflowItemId itemId) {
        ImmutableList.Builder<WorkflowItemId> builder = ImmutableList.builder();
        for (Iterator it = itemId.getLinkedAcccessionNumbers().iterator(); it.hasNext();) {
            builder.add(new WorkflowItemId((String) it.next(), itemId.getPatientId()));
        }
        return builder.build();
    }

    /**
     * The leading order first, then the linked ones.
     */
    public static ImmutableList<WorkflowItemId> extractAllWorkflowItemIdsAsList(UniversalWorkflowItemId itemId) {
        // This list can repeat the leading id if it also appears among the linked accession
        // numbers. The set variant below collapses such repeats.
        return ImmutableList.<WorkflowItemId>builder().add(convert(itemId)).addAll(extractLinkedWorkflowItemIds(itemId)).build();
    }

    public static ImmutableSet<WorkflowItemId> extractAllWorkflowItemIds(UniversalWorkflowItemId itemId) {
        // ImmutableSet.copyOf keeps first-occurrence order, so the leading item stays first after
        // duplicates are removed.
        return ImmutableSet.copyOf(extractAllWorkflowItemIdsAsList(itemId));
    }

    public static ImmutableSet<String> extractAllAccessionNumbers(UniversalWorkflowItemId itemId) {
        // The builder drops duplicates and keeps insertion order. For leading "A1" with linked
        // {"A2", "A1"}, the result is {"A1", "A2"}.
        return ImmutableSet.<String>builder().add(itemId.getAccessionNumber()).addAll(itemId.getLinkedAcccessionNumbers())
                .build();
    }

    /**
     * The separator goes only between elements: {"A1", "A2"} gives "A1, A2", and a single
     * accession number gives "A1" with no trailing comma.
     */
    public static String formatAccessionNumberList(UniversalWorkflowItemId itemId) {
        StringBuilder builder = new StringBuilder();
        for (Iterator it = extractAllAccessionNumbers(itemId).iterator(); it.hasNext();) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * The first id leads; the others, of the same patient, are linked to it.
     */
    public static UniversalWorkflowItemId createUniversalItemIdFromScratch(Collection workflowItemIds) {
        // The collection must be non-empty, because it.next() throws NoSuchElementException
        // otherwise. The patient id is taken from the leading id alone.
        Iterator it = workflowItemIds.iterator();
        WorkflowItemId leading = (WorkflowItemId) it.next();
        Set linkedAccessionNumbers = new HashSet();
        while (it.hasNext()) {
            linkedAccessionNumbers.add(((WorkflowItemId) it.next()).getAccessionNumber());
        }
        // Stops the leading order from being linked to itself. For ids with accession numbers [A1,
        // A2, A1], A1 leads and the linked set is {A2}. The HashSet loses the input order of the
        // linked numbers.
        linkedAccessionNumbers.remove(leading.getAccessionNumber());
        return new UniversalWorkflowItemId(leading.getAccessionNumber(), leading.getPatientId(),
                ImmutableSet.copyOf(linkedAccessionNumbers));
    }

    /**
     * The first order id leads the others.
     */
    public static LinkedOrders createLinkedOrders(List orderIds) {
        // The subList view is copied into a HashSet before the leading id is removed from it. An
        // empty list throws IndexOutOfBoundsException from subList, and repeated ids collapse.
        Set linked = new HashSet(orderIds.subList(1, orderIds.size()));
        linked.remove(orderIds.get(0));
        return new LinkedOrders(orderIds.get(0), linked);
    }

    /**
     * The returned function captures one patient id. Use it only for accession numbers that belong
     * to that patient.
     */
    public static Function accessionNumbersToWorkflowItemIdsFunction(final String patientId) {
        return new Function<String, WorkflowItemId>() {
            public WorkflowItemId apply(String accessionNumber) {
                return new WorkflowItemId(accessionNumber, patientId);
            }
        };
    }

    /**
     * Linear scan that returns the first match, or null when none matches. A null argument never
     * matches. Each order's own accession number is dereferenced, so it must not be null.
     */
    public static WorklistOrder findWorklistOrderByAccession(String accessionNumber, Collection orders) {
        for (Iterator it = orders.iterator(); it.hasNext();) {
            WorklistOrder order = (WorklistOrder) it.next();
            if (order.getAccessionNumber().equals(accessionNumber)) {
                return order;
            }
        }
        return null;
    }

    // Order contents

    /**
     * DICOM person name form: last^first^middle.
     */
    public static String extractDicomFormatedPatientName(WorklistPatient patient) {
        // No name property gives "" rather than "^^". When a name exists, both carets are always
        // present. For example, last "LAST", first "FIRST" and no middle name give "LAST^FIRST^".
        WorklistPersonName name = (WorklistPersonName) patient.getProperty(WorklistPatient.PatientName);
        if (name == null) {
            return "";
        }
        return nonNull(name.getLastName()) + "^" + nonNull(name.getFirstName()) + "^" + nonNull(name.getMiddleName());
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * The oldest date of the study date field the site uses, or of the default fields when the
     * order is not registered with a site.
     */
    public static Date getOrderStudyDate(WorklistOrder order) {
        // Falls back to the default date fields when the order has no registered service or the
        // site configures no study date source.
        SiteConfiguration siteConfiguration = lookupSiteConfiguration(order);
        if (siteConfiguration == null || siteConfiguration.getStudyDateSource() == null) {
            return extractOldestDate(order);
        }
        return extractOldestDate(order, siteConfiguration.getStudyDateSource().getDateProperty());
    }

    /**
     * Sorting by this extractor follows each order's own site configuration, looked up again for
     * every extracted value.
     */
    public static WorklistOrderComparableExtractor createStudyDateExtractor() {
        return new WorklistOrderComparableExtractor() {
            public Comparable extractValue(WorklistOrder order) {
                return getOrderStudyDate(order);
            }
        };
    }

    /**
     * Procedures with no RemoteImageCount add nothing. An order with no procedures gives 0.
     */
    public static int getRemoteImageCount(WorklistOrder order) {
        int count = 0;
        for (Iterator it = order.getRequestedProcedures().iterator(); it.hasNext();) {
            Integer procedureCount = (Integer) ((WorklistRequestedProcedure) it.next())
                    .getProperty(WorklistRequestedProcedure.RemoteImageCount);
            if (procedureCount != null) {
                count += procedureCount.intValue();
            }
        }
        return count;
    }

    /**
     * The audio of all requested procedures, dictations or addenda as asked.
     */
    public static List extractWorklistAudioInfo(WorklistOrder order, boolean addendum) {
        // Boolean.valueOf(addendum).equals(...) is false for a missing IsAddendum property, so
        // audio without that flag is returned for neither true nor false.
        List audioInfos = new ArrayList();
        for (Iterator it = order.getRequestedProcedures().iterator(); it.hasNext();) {
            List procedureAudio = (List) ((WorklistRequestedProcedure) it.next())
                    .getProperty(WorklistRequestedProcedure.AudioInfoList);
            if (procedureAudio == null) {
                continue;
            }
            for (Iterator audioIt = procedureAudio.iterator(); audioIt.hasNext();) {
                WorklistAudioInfo audioInfo = (WorklistAudioInfo) audioIt.next();
                if (Boolean.valueOf(addendum).equals(audioInfo.getProperty(WorklistAudioInfo.IsAddendum))) {
                    audioInfos.add(audioInfo);
                }
            }
        }
        return audioInfos;
    }

    public static boolean isReportAvailable(WorklistOrder order) {
        // A report that is present but has blank text counts as unavailable.
        WorklistReport report = (WorklistReport) order.getProperty(WorklistOrder.Report);
        return report != null && !StringCheck.isStringBlank(report.getReportText());
    }

    /**
     * The order status has reached the site's report-available status.
     */
    public static boolean hasAvailableReport(WorklistOrder order, Hl7OrderStatusConfig orderStatusConfig) {
        // The status must belong to the configured transition sequence before it can be ranked. A
        // missing or unknown status gives false instead of being passed to compareStatus.
        String status = (String) order.getProperty(WorklistOrder.ComputedOrderStatus);
        if (status == null || !orderStatusConfig.isContainedInTransitionSequence(status)) {
            return false;
        }
        // At or past the report-available status; for example, a status after it in the sequence
        // compares above zero and gives true.
        return orderStatusConfig.compareStatus(status, orderStatusConfig.statusReportAvailable()) >= 0;
    }

    /**
     * A null radiologist id gives false. Otherwise one procedure whose ReportingDoctorId equals
     * the id is enough.
     */
    public static boolean hasBeenInterpretedBySameRadiologist(WorklistOrder order, String radiologistRisId) {
        if (radiologistRisId == null) {
            return false;
        }
        for (Iterator it = order.getRequestedProcedures().iterator(); it.hasNext();) {
            if (radiologistRisId.equals(((WorklistRequestedProcedure) it.next())
                    .getProperty(WorklistRequestedProcedure.ReportingDoctorId))) {
                return true;
            }
        }
        return false;
    }

    // Priority

    public static WorklistPropertyKey getOrderHighestPriorityKey(WorklistOrder order, Map priorityKeyMap) {
        // Each procedure contributes the code of its own highest key. The set removes repeated
        // codes, then the site's map ranks what is left.
        Set priorities = new HashSet();
        for (Iterator it = order.getRequestedProcedures().iterator(); it.hasNext();) {
            priorities.add(WorklistRequestedProcedureUtils.getRequestedProcedureHighestPriorityKey(
                    (WorklistRequestedProcedure) it.next(), priorityKeyMap).getCode());
        }
        return WorklistPropertyKeyUtilities.extractHighestWorklistProperty(priorities, priorityKeyMap);
    }

    /**
     * Uses the priorities of the site the order was registered with.
     */
    public static WorklistPropertyKey getOrderHighestPriorityKey(WorklistOrder order) {
        // getPriorityKeyMap gives an empty map when the order has no registered site, so ranking
        // then happens without site keys.
        return getOrderHighestPriorityKey(order, getPriorityKeyMap(order));
    }

    /**
     * A procedure alone names no site, so its priority codes are not ranked by a site's keys.
     */
    public static WorklistPropertyKey getRequestedProcedureHighestPriorityKey(
            WorklistRequestedProcedure requestedProcedure) {
        return WorklistRequestedProcedureUtils.getRequestedProcedureHighestPriorityKey(requestedProcedure,
                Collections.EMPTY_MAP);
    }

    /**
     * Null for an order that was not registered with a data service.
     */
    private static SiteConfiguration lookupSiteConfiguration(WorklistOrder order) {
        // The registry maps an order to the data service it was loaded from.
        WorklistDataService service = WorklistDataServiceRegistry.lookup(order);
        return service == null ? null : service.getSiteConfiguration();
    }

    private static Map getPriorityKeyMap(WorklistOrder order) {
        SiteConfiguration siteConfiguration = lookupSiteConfiguration(order);
        // Collections.EMPTY_MAP keeps the priority helpers from receiving null when the order has
        // no site.
        return siteConfiguration == null ? Collections.EMPTY_MAP : siteConfiguration.getPriorityKeyMap();
    }

    public static boolean isStatCase(WorklistOrder order) {
        SiteConfiguration siteConfiguration = lookupSiteConfiguration(order);
        // Without a site configuration an order is never STAT, and the priority ranking is not
        // attempted.
        return siteConfiguration != null
                && getOrderHighestPriorityKey(order).equals(siteConfiguration.getStatCasePriorityKey());
    }

    /**
     * Sends the new priority for every order of the item on a background thread; the listener
     * hears on the event thread, its result the priority set.
     */
    public static TaskController setPriority(final WorklistOrder order, CallListener listener,
            final WorklistPropertyKey priority) {
        // The service is looked up on the calling thread before the task starts. The callable
        // returns the priority object, so the listener's handleSuccess receives the priority that
        // was sent. The returned TaskController lets the caller cancel.
        final WorklistDataService service = WorklistDataServiceRegistry.lookup(order);
        return CallableUtilities.execute(new Callable() {
            public Object call() throws ServiceException {
                service.getWorkflowServices().modifyPriority(extractWorkflowItemId(order), priority.getCode());
                return priority;
            }
        }, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Raises the order to the site's STAT priority, or sets it back to its highest known one.
     */
    public static TaskController modifyPriority(WorklistOrder order, boolean statCase, CallListener listener) {
        // The STAT branch reads the site configuration through
        // WorklistDataServiceRegistry.lookupSiteConfiguration, not through this class's
        // null-checking lookupSiteConfiguration.
        WorklistPropertyKey priority = statCase
                ? WorklistDataServiceRegistry.lookupSiteConfiguration(order).getStatCasePriorityKey()
                : getOrderHighestPriorityKey(order);
        return setPriority(order, listener, priority);
    }

    /**
     * Queries the order again and registers the result, which tells the registry's listeners.
     */
    public static void retrieveFreshVersion(WorklistOrder order) {
        // Refreshes just this one order on CallableUtilities' default thread cache.
        retrieveFreshVersion(WorklistDataServiceRegistry.lookup(order),
                Collections.singletonList(extractWorkflowItemId(order)), CallableUtilities.getDefaultThreadCache());
    }

    public static void retrieveFreshVersion(final WorklistDataService dataService, Collection workflowItemIds,
            Executor executor) {
        // Accession numbers are computed on the calling thread, before the task is handed to the
        // executor.
        final List accessionNumbers = transformToAccessionNumbers(workflowItemIds);
        executor.execute(new Runnable() {
            public void run() {
                // Orders are queried without their reports and registered with the same service.
                // Nothing is returned to the caller; any result or failure stays inside the
                // executor's task.
                List orders = WorklistDataServiceUtils.queryWorklistOrdersWithoutReports(dataService, accessionNumbers);
                WorklistDataServiceRegistry.register(dataService, orders);
            }
        });
    }

    // Lock and dictation state

    /**
     * The lowest lock state of the order's procedures, or "" when none has one.
     */
    public static String getLockType(WorklistOrder order) {
        // "" instead of null, so callers can compare strings without a null check.
        String lockState = OrderStatusUtilities.computeLowestState(order);
        return lockState == null ? "" : lockState;
    }

    /**
     * Orders enter the reading workflow, and get a lock state, once they are completed (CM).
     */
    public static boolean isBeforeCm(WorklistOrder order) {
        // An order counts as before CM only when no procedure yields a lock state.
        return OrderStatusUtilities.computeLowestState(order) == null;
    }

    public static boolean isAfterCm(WorklistOrder order) {
        return !isBeforeCm(order);
    }

    public static LocalState extractLocalState(WorklistOrder order, LocalOrderStateTracker tracker) {
        return tracker.getLocalState(extractWorkflowItemId(order));
    }

    /**
     * Dictated here, or dictated (or further) on the PACS.
     */
    public static boolean hasBeenDictated(WorklistOrder order, LocalOrderStateTracker tracker) {
        // The local tracker is checked first. Without a local record, the PACS lowest state
        // decides, and a missing state is not in the set, so it gives false.
        if (LocalStateTrackerUtilities.isAlreadyDictated(tracker, extractWorkflowItemId(order))) {
            return true;
        }
        return DICTATED_LOCK_STATES.contains(OrderStatusUtilities.computeLowestState(order));
    }

    /**
     * Under the emergency impression restriction an impression can be added only before the order
     * is dictated, here or on the PACS, and not while another user dictates it.
     */
    public static boolean isPossibleToAddImpressionWithRestriction(WorklistOrder order, LocalOrderStateTracker tracker,
            String userName) {
        // The three-argument overload runs only when the order has not been dictated here or on
        // the PACS.
        return !hasBeenDictated(order, tracker) && isPossibleToAddImpressionWithRestriction(order, userName, false);
    }

    public static List filterAlreadyDictatedOrders(List orders, LocalOrderStateTracker tracker) {
        // Returns a new list in input order, keeping only the orders that have not been dictated.
        List notDictated = new ArrayList();
        for (Iterator it = orders.iterator(); it.hasNext();) {
            WorklistOrder order = (WorklistOrder) it.next();
            if (!hasBeenDictated(order, tracker)) {
                notDictated.add(order);
            }
        }
        return notDictated;
    }

    public static boolean isTransitionState(WorklistOrder order, LocalOrderStateTracker tracker) {
        // Asks the local tracker whether this order's workflow item is between local states.
        return LocalStateTrackerUtilities.isTransitionState(tracker, extractWorkflowItemId(order));
    }

    /**
     * Some procedure is locked by a user other than the given one.
     */
    public static boolean isLockedByOther(WorklistOrder order, String username) {
        // With no lock owners the loop finds nothing and returns false. A null username makes
        // every owner count as another user, because owner.equals(null) is false.
        for (Iterator it = getLockOwnersUsernames(order).iterator(); it.hasNext();) {
            if (!it.next().equals(username)) {
                return true;
            }
        }
        return false;
    }

    public static int calculateNumberOfOrdersNotOwnedByOthers(Collection orders, String username) {
        // Counts the orders that no other user holds; an empty collection gives 0.
        int count = 0;
        for (Iterator it = orders.iterator(); it.hasNext();) {
            if (!isLockedByOther((WorklistOrder) it.next(), username)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Completed, not dictated here or on the PACS, and not locked by another user.
     */
    public static boolean couldBeDictatable(WorklistOrder order, LocalOrderStateTracker tracker, String username) {
        // The checks short-circuit left to right, so an order before CM never reaches the tracker
        // or the lock owner lookup.
        return isAfterCm(order) && !hasBeenDictated(order, tracker) && !isLockedByOther(order, username);
    }

    /**
     * Could be dictated, and its local dictation is not being transferred or worked on.
     */
    public static boolean isOpenableForDictation(WorklistOrder order, LocalOrderStateTracker tracker,
            String username) {
        // The local state is read only for orders that pass couldBeDictatable; isResumable then
        // rules out local states that are busy.
        return couldBeDictatable(order, tracker, username)
                && LocalStateTrackerUtilities.isResumable(extractLocalState(order, tracker));
    }

    /**
     * Only a dictatable order, not started here, can be reserved.
     */
    public static boolean canReserve(WorklistOrder order, LocalOrderStateTracker tracker) {
        // "dictatable" must be the lowest state of all procedures, and the tracker must show that
        // no local dictation has started.
        return "dictatable".equals(OrderStatusUtilities.computeLowestState(order))
                && LocalStateTrackerUtilities.isUnstarted(extractLocalState(order, tracker));
    }

    public static boolean canUnreserve(WorklistOrder order) {
        // Only the PACS state is checked, not who holds the reservation.
        return "dictate-reserved".equals(OrderStatusUtilities.computeLowestState(order));
    }

    public static boolean hasLock(DictationLockController dictationLockController) {
        // A null controller means no lock is held.
        return dictationLockController != null && dictationLockController.isLocked();
    }

    /**
     * A held lock means dictation; a dictated order takes an addendum; a completed order not yet
     * dictated can be dictated; anything else only shows a warning.
     */
    public static OrderDictationState computeOrderDictationState(WorklistOrder order, LocalOrderStateTracker tracker,
            DictationLockController dictationLockController) {
        // The order of checks matters. A held lock wins even if the order already shows as
        // dictated, so an active dictation stays in DICTATION. Only after that does "dictated"
        // lead to ADDENDUM.
        if (hasLock(dictationLockController)) {
            return OrderDictationState.DICTATION;
        }
        if (hasBeenDictated(order, tracker)) {
            return OrderDictationState.ADDENDUM;
        }
        // An order after CM that is mid-transition locally falls through to WARNING_PANEL, as does
        // any order before CM.
        if (isAfterCm(order) && !isTransitionState(order, tracker)) {
            return OrderDictationState.DICTATION;
        }
        return OrderDictationState.WARNING_PANEL;
    }

    /**
     * The state shown for the order: the first matcher that applies wins.
     */
    public static WorklistOrderState getWorklistOrderState(WorklistOrder order, List stateMatchers) {
        // The list order is the precedence. An order matched by several matchers gets the earliest
        // one's state, and one matched by none gets UNKNOWN.
        for (Iterator it = stateMatchers.iterator(); it.hasNext();) {
            WorklistOrderStateMatcher matcher = (WorklistOrderStateMatcher) it.next();
            if (matcher.apply(order)) {
                return matcher.getState();
            }
        }
        return WorklistOrderState.UNKNOWN;
    }

    /**
     * Local dictation states override the PACS; then the PACS lock state, split by whether the
     * current user holds the lock; an order with no lock state is signed once its report is there,
     * else still in progress.
     */
    public static List getStateMatchers(WorklistDataService service, LocalOrderStateTracker tracker) {
        // The username is read once. Every matcher built here captures it, so the list must be
        // rebuilt if the service's user changes.
        String username = service.getUser().getUsername();
        ImmutableList.Builder matchers = ImmutableList.builder();
        // Local matchers come first so local state overrides the PACS. An order parked locally
        // while the PACS shows "dictate-locked" is shown as PARKED, not READING.
        addLocal(matchers, tracker, WorklistOrderState.READING, LocalState.DICTATING, LocalState.ADDENDING);
        addLocal(matchers, tracker, WorklistOrderState.PARKED, LocalState.PARKED, LocalState.ADDENDUM_PARKED);
        addLocal(matchers, tracker, WorklistOrderState.LONG_TERM_PARKED, LocalState.LONG_TERM_PARKED,
                LocalState.ADDENDUM_LONG_TERM_PARKED);
        addLocal(matchers, tracker, WorklistOrderState.TRANSFERING, LocalState.TRANSFERRING,
                LocalState.TRANSFERRING_DRAFT, LocalState.ADDENDUM_TRANSFERRING,
                LocalState.ADDENDUM_TRANSFERRING_DRAFT, LocalState.CANCEL_PENDING);
        addLocal(matchers, tracker, WorklistOrderState.DICTATED, LocalState.DONE, LocalState.ADDENDUM_DONE);
        // For "dictate-reserved" held by another user, the first matcher fails its owner check and
        // the second one gives RESERVED_BY_OTHERS.
        addLock(matchers, username, WorklistOrderState.RESERVED, WorklistOrderState.RESERVED_BY_OTHERS,
                "dictate-reserved");
        addLock(matchers, username, WorklistOrderState.READING, WorklistOrderState.READING_BY_OTHERS,
                "dictate-locked", "addending");
        addLock(matchers, username, WorklistOrderState.LONG_TERM_PARKED,
                WorklistOrderState.LONG_TERM_PARKED_BY_OTHERS, "dictate-parked", "addendum-parked");
        // A null username adds a single matcher with no owner check, so the null "others" state is
        // never used.
        addLock(matchers, null, WorklistOrderState.TO_READ, null, "dictatable");
        addLock(matchers, null, WorklistOrderState.DICTATED, null, "dictated", "transcribable",
                "transcribe-reserved", "transcribe-locked");
        addLock(matchers, null, WorklistOrderState.TO_SIGN, null, "transcribed");
        // SIGNED must precede IN_PROGRESS, which matches every order before CM; in the other
        // order, no order would ever be shown as SIGNED.
        matchers.add(new WorklistOrderStateMatcher(WorklistOrderState.SIGNED) {
            public boolean apply(WorklistOrder order) {
                return isBeforeCm(order) && isReportAvailable(order);
            }
        });
        matchers.add(new WorklistOrderStateMatcher(WorklistOrderState.IN_PROGRESS) {
            public boolean apply(WorklistOrder order) {
                return isBeforeCm(order);
            }
        });
        return matchers.build();
    }

    private static void addLocal(ImmutableList.Builder matchers, final LocalOrderStateTracker tracker,
            WorklistOrderState state, LocalState... localStates) {
        // ImmutableSet.contains returns false for null, so an order with no local state matches no
        // local matcher and falls through to the lock matchers.
        final Set states = ImmutableSet.copyOf(localStates);
        matchers.add(new WorklistOrderStateMatcher(state) {
            public boolean apply(WorklistOrder order) {
                return states.contains(extractLocalState(order, tracker));
            }
        });
    }

    /**
     * With a user name, the lock states map to the first state when that user holds the lock and
     * to the second otherwise.
     */
    private static void addLock(ImmutableList.Builder matchers, final String username, WorklistOrderState mine,
            WorklistOrderState others, String... lockStates) {
        // Each apply computes the lowest lock state again; nothing is cached per order.
        final Set states = ImmutableSet.copyOf(lockStates);
        matchers.add(new WorklistOrderStateMatcher(mine) {
            public boolean apply(WorklistOrder order) {
                return states.contains(OrderStatusUtilities.computeLowestState(order))
                        && (username == null || getLockOwnersUsernames(order).contains(username));
            }
        });
        // The "others" matcher has no owner check. It relies on being added after the "mine"
        // matcher, which claims the orders the user holds first.
        if (username != null) {
            matchers.add(new WorklistOrderStateMatcher(others) {
                public boolean apply(WorklistOrder order) {
                    return states.contains(OrderStatusUtilities.computeLowestState(order));
                }
            });
        }
    }

    /**
     * Decides whether an order is shown in one state.
     */
    public abstract static class WorklistOrderStateMatcher implements Predicate<WorklistOrder> {
        /**
         * The state is fixed at construction; subclasses provide Predicate's apply to decide which
         * orders belong to it.
         */
        private final WorklistOrderState mState;

        protected WorklistOrderStateMatcher(WorklistOrderState state) {
            mState = state;
        }

        public WorklistOrderState getState() {
            return mState;
        }
    }

    // Service properties

    /**
     * The worklist service's properties; empty when the service has none or cannot be reached.
     */
    public static Map getServiceProperties(WorklistDataService service) {
        // Properties are fetched again on every call and nothing is cached here, so each helper
        // below triggers its own fetch.
        WorklistServices2 services = service.getWorklistServices2();
        if (services == null) {
            return Collections.EMPTY_MAP;
        }
        try {
            Map properties = services.getServiceProperties();
            return properties == null ? Collections.EMPTY_MAP : properties;
        } catch (ServiceException e) {
            // The failure is logged and swallowed. Callers cannot tell an unreachable service from
            // one with no properties.
            DebugUtilities.printException("Could not get the worklist service properties.", e);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * False when the property is missing or not a Boolean.
     */
    public static boolean getBooleanProperty(String name, Map properties) {
        // Only a real Boolean.TRUE gives true; the string "true", or a missing value, gives false.
        return Boolean.TRUE.equals(properties.get(name));
    }

    public static void assertNotNullPropertyValue(String name, Object value) {
        if (value == null) {
            // Used for properties that have no safe default.
            throw new IllegalStateException("The worklist service property '" + name + "' has no value.");
        }
    }

    public static boolean isPatientAgeQueryImplemented(WorklistDataService service) {
        return getBooleanProperty(WorklistServices2.COMPUTED_PATIENT_AGE_QUERY_SUPPORT_PROPERTY,
                getServiceProperties(service));
    }

    public static boolean isPatientInsuranceTypeSupported(WorklistDataService service) {
        return getBooleanProperty(WorklistServices2.PATIENT_INSURANCE_TYPE_PROPERTY_SUPPORT,
                getServiceProperties(service));
    }

    public static boolean isComputedOrderStatusQueryImplemented(WorklistDataService service) {
        return getBooleanProperty(WorklistServices2.COMPUTED_ORDER_STATUS_QUERY_SUPPORT_PROPERTY,
                getServiceProperties(service));
    }

    public static long getDictatedQueryMaxTimeInHours(WorklistDataService service) {
        // Any Number, such as Integer or Long, is accepted. A missing value, including one caused
        // by an unreachable service, throws IllegalStateException, and a value of another type
        // throws ClassCastException.
        Object value = getServiceProperties(service).get(WorklistServices2.DICTATED_QUERY_MAX_TIME_RANGE_IN_HOURS_PROPERTY);
        assertNotNullPropertyValue(WorklistServices2.DICTATED_QUERY_MAX_TIME_RANGE_IN_HOURS_PROPERTY, value);
        return ((Number) value).longValue();
    }

    public static List extractInProgressStatusesForQuery(WorklistDataService service) {
        // A missing property gives an empty list, never null.
        List statuses = (List) getServiceProperties(service).get(WorklistServices2.IN_PROGRESS_STATUSES_PROPERTY);
        return statuses == null ? Collections.EMPTY_LIST : statuses;
    }

    public static LinkedHashMap getPatientClassMapping(WorklistDataService service) {
        // Patient classes become ranked property keys; patient locations map straight to their
        // description strings.
        return getMapping(service, WorklistServices2.PATIENT_CLASS_PROPERTY, true);
    }

    public static LinkedHashMap getPatientLocationMapping(WorklistDataService service) {
        return getMapping(service, WorklistServices2.PATIENT_LOCATION_DEPARTMENT_PROPERTY, false);
    }

    /**
     * The property holds [code, description] pairs; the map keeps their order and maps each code to
     * its description, as a property key when asKeys.
     */
    private static LinkedHashMap getMapping(WorklistDataService service, String property, boolean asKeys) {
        LinkedHashMap mapping = new LinkedHashMap();
        List pairs = (List) getServiceProperties(service).get(property);
        if (pairs == null) {
            return mapping;
        }
        int index = 0;
        for (Iterator it = pairs.iterator(); it.hasNext();) {
            List pair = (List) it.next();
            // Each pair must have at least two elements. A repeated code replaces the earlier
            // value but keeps its first position in the LinkedHashMap.
            mapping.put(pair.get(0), asKeys ? new WorklistPropertyKey((String) pair.get(0), (String) pair.get(1),
                    Integer.valueOf(index++)) : pair.get(1));
        }
        return mapping;
    }
}
