/*
 * Decides which orders are opened together with a leading order. link() runs the automatic pass as
 * the callable of a modal progress dialog. That pass checks, in this order, for an already-open
 * group, stored linking information, same-patient orders, whether the leading order was dictated,
 * and the candidates left after the filters, with an optional predefined lookup at the end. If
 * candidates remain, the user picks from them in the manual dialog once the progress dialog has
 * closed. A failure in the automatic pass falls back to the leading order alone, and cancelling
 * either dialog yields null.
 */
package com.syrobex.rwl.orderlinking;

import DataStructures.CollectionUtilities;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.integration.DefaultOrderId;
import com.syrobex.worklist.integration.OrderId;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DefaultOrderLinker implements OrderLinker {

    private final OrderLinkingDataStrategy mOrderLinkingDataProvider;
    private final boolean mPredefinedLinkingEnabled;

    public DefaultOrderLinker(OrderLinkingDataStrategy orderLinkingDataProvider, boolean predefinedLinkingEnabled) {
        mOrderLinkingDataProvider = orderLinkingDataProvider;
        mPredefinedLinkingEnabled = predefinedLinkingEnabled;
    }

    @Override
    public boolean isIdentityLinker() {
        return false;
    }

    /**
     * Returns null when the progress dialog or the manual dialog is cancelled. Results are read
     * straight after show(), so this relies on the modal dialog returning only after the callable
     * has finished or been cancelled.
     */
    public LinkedOrders link(final OrderId leadingOrder) {
        ProgressDialogInterface pdi = mOrderLinkingDataProvider.createModalProgressDialog("Order Linking");
        pdi.setStatus("Loading...");
        pdi.advanceMeter(0.1);
        pdi.setCallable(createAutomaticLinkingCallable(leadingOrder, pdi));
        pdi.show();

        if (pdi.isCancelled()) {
            return null;
        }
        if (pdi.getThrowable() != null) {
            // Guava rethrows the throwable here if it is a RuntimeException or Error; only checked
            // exceptions reach the logging and the single-order fallback.
            Throwables.propagateIfPossible(pdi.getThrowable());
            DebugUtilities.printException("OrderLinking failed: continuing with single order", pdi.getThrowable());
            return new LinkedOrders(leadingOrder);
        }

        AutomaticLinkingResult result = (AutomaticLinkingResult) pdi.getResult();
        // Already-open groups, stored links and every single-order fallback all come back as
        // linked groups and skip the manual dialog.
        if (result.linkedOrdersFound()) {
            return result.getAutomaticallyLinkedOrders();
        }

        // In this branch the result's invariant guarantees a non-empty candidate group, so
        // doManualLinking gets a usable leading order.
        PredefinedLinkedOrders predefinedLinkedOrders = new PredefinedLinkedOrders(result.getPredefinedLinkedOrders());
        LinkedOrders linkedOrders = doManualLinking(result.getCandidateLinkedOrders(), predefinedLinkedOrders);
        if (linkedOrders == null) {
            DebugUtilities.printTrace("OrderLinking: User cancelled the linking dialog.");
        }
        return linkedOrders;
    }

    private Callable createAutomaticLinkingCallable(final OrderId leadingOrder,
            final ProgressDialogInterface progressDialog) {
        return new Callable() {
            @Override
            public AutomaticLinkingResult call() {
                return doAutomaticLinking(leadingOrder, progressDialog);
            }
        };
    }

    /**
     * The candidate group's leading order is the WorklistOrder placed there by
     * filterLinkableOrders. The leading order of the user's result is ignored; the returned group
     * is rebuilt from order ids, with the leading id built from the candidate's patient id and
     * accession number.
     */
    private LinkedOrders doManualLinking(LinkedOrders candidateLinkedOrders,
            PredefinedLinkedOrders predefinedLinkedOrders) {

        DebugUtilities.printTrace("OrderLinking: Asking the user to manually link the orders.");
        LinkedOrders userSelectedOrders = mOrderLinkingDataProvider.askForManualLinking(
                (WorklistOrder)candidateLinkedOrders.getLeadingOrder(), candidateLinkedOrders.getLinkedOrders(),
                predefinedLinkedOrders);
        if (userSelectedOrders == null) {
            return null;
        }
        DefaultOrderId leadingId = new DefaultOrderId(((WorklistOrder)candidateLinkedOrders.getLeadingOrder()).getPatient()
                .getPatientId(), ((WorklistOrder)candidateLinkedOrders.getLeadingOrder())
                        .getAccessionNumber());
        // Collections2.transform gives a lazy view, which is materialised into a HashSet before
        // LinkedOrders copies it.
        Collection linkedIds = Collections2.transform(userSelectedOrders.getLinkedOrders(),
                                                      OrderLinkingUtilities.worklistOrderToOrderId());
        return new LinkedOrders(leadingId, Sets.newHashSet(linkedIds));
    }

    /**
     * The already-open check runs before the try, so that early return leaves the meter where it
     * was. Every later exit, including exceptions, goes through the finally and ends at 100
     * percent.
     */
    private AutomaticLinkingResult doAutomaticLinking(OrderId leadingOrder, ProgressDialogInterface progressDialog) {

        LinkedOrders alreadyOpen = extractOpenLinkedOrders(leadingOrder);
        if (alreadyOpen != null) {
            DebugUtilities.printTrace("Order: " + leadingOrder + " already open as part of " + alreadyOpen
                                      + " linked orders group.");
            return AutomaticLinkingResult.createExistingLinkedOrdersResult(alreadyOpen);
        }
        try {

            progressDialog.setStatus("Querying order linking database...");
            progressDialog.advanceMeter(0.4);
            // Only the leading order is queried, and only the first returned entry is used as the
            // final group.
            List linkingInformationList = mOrderLinkingDataProvider.getExistingLinkingInformation(
                                                                                                  ImmutableList
                                                                                                          .of(leadingOrder));
            if (!linkingInformationList.isEmpty()) {
                DebugUtilities.printTrace("OrderLinking: information found in third party system: "
                        + linkingInformationList.get(0));
                return AutomaticLinkingResult.createExistingLinkedOrdersResult((LinkedOrders)linkingInformationList
                        .get(0));
            } else {
                DebugUtilities.printTrace("OrderLinking: information NOT found in order linking database.");
            }

            progressDialog.setStatus("Searching for order linking candidates...");
            progressDialog.advanceMeter(0.6);
            Map candidateOrders = mOrderLinkingDataProvider.searchOrdersForSamePatient(leadingOrder.getPatientId());

            // An empty map also comes back when the same-patient search fails, so a search error
            // ends in single-order linking here.
            if (candidateOrders.isEmpty()) {
                return AutomaticLinkingResult.createExistingLinkedOrdersResult(new LinkedOrders(leadingOrder));
            }
            // A leading order that is already dictated is never grouped with new orders once the
            // stored links have come up empty.
            if (hasBeenDictated(leadingOrder, candidateOrders)) {
                DebugUtilities
                        .printTrace("OrderLinking: order is already dictated and linking information was not found (or not available) in the order linking database. No linking possible.");
                return AutomaticLinkingResult.createExistingLinkedOrdersResult(new LinkedOrders(leadingOrder));
            }

            progressDialog.setStatus("Filtering order linking candidates...");
            progressDialog.advanceMeter(0.8);
            return filterLinkableOrders(leadingOrder, candidateOrders);
        } finally {
            progressDialog.setStatus("Done.");
            progressDialog.advanceMeter(1.0);
        }
    }

    /**
     * Maps every accession of every open item, both its own and its linked ones, to that item, so
     * a leading order that is any member finds its group. For example, an open item for patient P
     * with accession A1 linked to A2 and A3 gives the keys (P,A1), (P,A2) and (P,A3); a leading
     * (P,A3) returns a group led by (P,A1).
     */
    private LinkedOrders extractOpenLinkedOrders(OrderId leadingOrder) {
        ImmutableSet openedUWIs = mOrderLinkingDataProvider.getOpenedUniversalItemIds();

        Map allAlreadyOpenedIds = Maps.newHashMap();
        for (Iterator iterator = openedUWIs.iterator(); iterator.hasNext();) {
            UniversalWorkflowItemId uwi = (UniversalWorkflowItemId)iterator.next();
            allAlreadyOpenedIds.put(new DefaultOrderId(uwi.getPatientId(), uwi.getAccessionNumber()), uwi);
            for (Iterator accessionNumberIterator = uwi.getLinkedAcccessionNumbers().iterator(); accessionNumberIterator.hasNext();) {
                String linkedAccessionNumber = (String)accessionNumberIterator.next();
                allAlreadyOpenedIds.put(new DefaultOrderId(uwi.getPatientId(), linkedAccessionNumber), uwi);
            }
        }
        // The lookup depends on the incoming OrderId being equal to a DefaultOrderId with the same
        // patient and accession. If two open items share a key, the one put last wins.
        UniversalWorkflowItemId alreadyFound = (UniversalWorkflowItemId)allAlreadyOpenedIds.get(leadingOrder);

        if (alreadyFound == null) {
            return null;
        }

        DefaultOrderId leadingId = new DefaultOrderId(alreadyFound.getPatientId(), alreadyFound.getAccessionNumber());
        HashSet linkedIds = Sets.newHashSet(WorklistOrderUtils.extractOrderIds(WorklistOrderUtils
                .extractLinkedWorkflowItemIds(alreadyFound)));
        return new LinkedOrders(leadingId, linkedIds);
    }

    /**
     * A leading order missing from the search results counts as not dictated; filterLinkableOrders
     * then handles the missing order by falling back to single-order linking.
     */
    private boolean hasBeenDictated(OrderId leadingOrder, Map candidateOrders) {
        WorklistOrder leadingWLOrder = (WorklistOrder)candidateOrders.get(leadingOrder);
        if (leadingWLOrder == null) {
            return false;
        }
        return WorklistOrderUtils.hasBeenDictated(leadingWLOrder, mOrderLinkingDataProvider
                .getLocalOrderStateTracker());
    }

    private AutomaticLinkingResult filterLinkableOrders(OrderId leadingOrderId, Map candidateOrders) {
        ImmutableSet allCandidates = ImmutableSet.copyOf(candidateOrders.values());

        // The leading order is found among the search results so that the candidate group carries
        // full worklist orders rather than ids.
        WorklistOrder leadingWlOrder = OrderLinkingUtilities.findWorklistOrder(leadingOrderId, allCandidates);
        if (leadingWlOrder == null) {
            DebugUtilities.printError("OrderLinking: leading worklist order " + leadingOrderId + " cannot "
                    + "be found on the PACS. Impossible to perform order linking. ");
            return AutomaticLinkingResult.createExistingLinkedOrdersResult(new LinkedOrders(leadingOrderId));
        }

        List appliedFilters = buildListOfOrderLinkingFilters(leadingOrderId, candidateOrders.keySet());
        // Predicates.and requires each candidate to pass all four filters; the leading order
        // itself is removed by the exclusion filter, which keeps the LinkedOrders precondition.
        ImmutableSet linkedCandidates = ImmutableSet.copyOf(Collections2.filter(allCandidates,
                                                                                Predicates.and(appliedFilters)));
        LinkedOrders candidateLinkedOrders = new LinkedOrders(leadingWlOrder, linkedCandidates);
        if (candidateLinkedOrders.getLinkedOrders().isEmpty()) {
            DebugUtilities.printTrace("OrderLinking: no order linking candidate found.");
            return AutomaticLinkingResult.createExistingLinkedOrdersResult(new LinkedOrders(leadingOrderId));
        }

        // The ids follow getAllOrders() order, leading first, so predefined links are looked up
        // for the leading order and every candidate.
        List orderIds = CollectionUtilities.collect(candidateLinkedOrders.getAllOrders(),
                                                    WorklistOrderUtils.EXTRACT_ORDER_ID);
        // When predefined linking is disabled, an empty list is passed on rather than null.
        ImmutableList predefinedTuples = ImmutableList.of();
        if (mPredefinedLinkingEnabled) {
            DebugUtilities.printTrace("Searching for Predefined linking information...");
            predefinedTuples = ImmutableList
                    .copyOf(mOrderLinkingDataProvider.getPredefinedLinkingInformation(orderIds));
            DebugUtilities.printTrace("Found " + predefinedTuples.size() + " Predefined links.");
        }

        return AutomaticLinkingResult.createCandidateOrdersResult(candidateLinkedOrders, predefinedTuples);
    }

    /**
     * The filters keep orders linkable for the current user and local state, drop the leading
     * order, drop orders already in an open group, and drop orders in an existing batch among the
     * searched ids.
     */
    private ImmutableList buildListOfOrderLinkingFilters(OrderId leadingOrder, Set candidateIds) {
        ImmutableList.Builder builder = ImmutableList.builder();
        builder.add(OrderLinkingUtilities.keepLinkableOrdersPredicate(mOrderLinkingDataProvider.getUserName(),
                                                                      mOrderLinkingDataProvider
                                                                              .getLocalOrderStateTracker()));
        builder.add(OrderLinkingUtilities.excludeLeadingOrderPredicate(leadingOrder));
        builder.add(OrderLinkingUtilities.excludeIfInGroupPredicate(mOrderLinkingDataProvider
                .getOpenedUniversalItemIds()));
        builder.add(OrderLinkingUtilities.excludeOrdersPartOfExistingBatchPredicate(mOrderLinkingDataProvider,
                                                                                    Lists.newArrayList(candidateIds)));
        return builder.build();
    }
}
