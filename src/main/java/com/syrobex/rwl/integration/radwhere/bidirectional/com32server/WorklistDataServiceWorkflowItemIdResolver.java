/*
 * Resolves a comma-separated RadWhere accession string to workflow item ids, keyed by each entry's
 * position in that string. Each entry is first expanded into candidate accession numbers: the
 * entry itself, the prefixes before each hyphen carrying the rest as a required procedure id, and
 * the stripper's post-fixed variants of each. One data-service query then fetches orders without
 * reports for all candidates. An order is kept only if its requested procedures include every
 * procedure id demanded for its accession, and it is recorded under every position that accession
 * came from. Unresolved positions are traced, and full resolution is judged against the number of
 * non-empty entries.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import DataStructures.Pair;

import StringUtilities.StringCheck;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorklistDataServiceWorkflowItemIdResolver implements WorkflowItemIdsResolver {

    private final WorklistDataService mWorklistDataService;
    private final PostFixStripper mPostFixStripper;

    public WorklistDataServiceWorkflowItemIdResolver(WorklistDataService worklistDataService,
            PostFixStripper postfixStripper) {
        mWorklistDataService = worklistDataService;
        mPostFixStripper = postfixStripper;
    }

    @Override
    public WorkflowItemIdResolutionResult resolveWorkflowItemIds(final String radWhereAccessionNumbers) {
        BiDirectionalRadWhereUtilities.printDebug(
                "Querying WorklistDataService for orders matching radWhereAccessionNumber: "
                        + radWhereAccessionNumbers);
        // Keys are candidate accession numbers; each value pairs the entry's position with a
        // required procedure id, or null for none.
        Multimap<String, Pair<Integer, String>> accessionNumberMap = extractAccessionNumberMap(radWhereAccessionNumbers,
                                                                                               mPostFixStripper);
        Multimap<Integer, WorkflowItemId> accessionOrderMap = LinkedHashMultimap.create();

        // Fail early if no context class loader is set.
        Preconditions.checkNotNull(Thread.currentThread().getContextClassLoader());
        // The key set holds every candidate, so a single query covers all entries.
        @SuppressWarnings("unchecked")
        ImmutableList<WorklistOrder> matchedOrders = WorklistDataServiceUtils.queryWorklistOrdersWithoutReports(mWorklistDataService,
                                                                                       accessionNumberMap.keySet());

        if (matchedOrders.isEmpty()) {
            BiDirectionalRadWhereUtilities.printTrace("No order matching radWhereAccessionNumber: "
                    + radWhereAccessionNumbers);
        }
        for (WorklistOrder worklistOrder : matchedOrders) {
            String accessionNumber = worklistOrder.getAccessionNumber();
            // Multimap.get returns an empty collection for an unknown key; then no procedure ids
            // are required and no positions are added, so the order is skipped.
            Collection accessionMapEntry = accessionNumberMap.get(accessionNumber);

            // All pairs under one accession are checked together. For "BAR,BAR-BAZ", BAR maps to
            // (0, null) and (1, BAZ), so a BAR order must have procedure BAZ even to fill position
            // 0. Blank procedure ids demand nothing.
            if (asProcedureIds(worklistOrder).containsAll(onlyProcedureIds(accessionMapEntry))) {
                BiDirectionalRadWhereUtilities.printDebug("matching order found:" + worklistOrder);
                String patientId = worklistOrder.getPatient().getPatientId();
                // One order can fill several positions. A position can also receive several
                // orders, for example when both a plain and a post-fixed variant match, and that
                // makes the result not fully resolved.
                for (Integer position : (Collection<Integer>) onlyPositions(accessionMapEntry)) {
                    accessionOrderMap.put(position, new WorkflowItemId(accessionNumber, patientId));
                }
            } else {
                BiDirectionalRadWhereUtilities.printDebug("matching order not found since the order does not contain all"
                        + "the procedure ids, order has the following ids: " + asProcedureIds(worklistOrder)
                        + " and the required ids is: " + onlyProcedureIds(accessionMapEntry));
            }
        }
        logUnresolvedProcedures(radWhereAccessionNumbers, accessionOrderMap);
        // The count uses the same splitter as extractAccessionNumberMap, so positions line up: "A,
        // ,B" gives 2.
        return new WorkflowItemIdResolutionResult(accessionOrderMap,
                Splitter.on(",").omitEmptyStrings().trimResults().splitToList(radWhereAccessionNumbers).size());
    }

    /**
     * Splits exactly as the map was built, so the counter here matches the positions stored there.
     */
    private static void logUnresolvedProcedures(String radWhereAccessionNumbers,
            Multimap<Integer, WorkflowItemId> accessionOrderMap) {
        int position = 0;
        for (String accessionNumber : Splitter.on(",").omitEmptyStrings().trimResults().split(radWhereAccessionNumbers)) {
            if (accessionOrderMap.get(position).isEmpty()) {
                BiDirectionalRadWhereUtilities.printTrace("No order found for " + accessionNumber);
            }
            ++position;
        }
    }

    private Collection onlyProcedureIds(Collection accessionMapEntry) {
        // Returns a lazy view that is filtered and transformed again on each use, not a copy.
        return Collections2.transform(Collections2.filter(accessionMapEntry, new Predicate<Pair>() {
            public boolean apply(Pair accessionPositionProcedurePair) {
                return !StringCheck.isStringBlank((String) accessionPositionProcedurePair.getSecond());
            }
        }), new Function<Pair, String>() {
            public String apply(Pair accessionPositionProcedurePair) {
                return (String) accessionPositionProcedurePair.getSecond();
            }
        });
    }

    /**
     * Takes the position from every pair, including those that carry a procedure id.
     */
    private static Collection onlyPositions(Collection accessionMapEntry) {
        return Collections2.transform(accessionMapEntry, new Function<Pair, Integer>() {
            public Integer apply(Pair accessionPositionProcedurePair) {
                return (Integer) accessionPositionProcedurePair.getFirst();
            }
        });
    }

    /**
     * Maps each accession number of the comma-separated list, and its post-fixed variants, to its
     * position in the list and the requested procedure id that follows a hyphen, if any.
     * Example (post-fixed variants left out):
     * radWhereAccessionNumber: "FOO,BAR-BAZ"
     * Returns:
     * FOO -> (0, null)
     * BAR-BAZ -> (1, null)
     * BAR -> (1, BAZ)
     */
    private static Multimap extractAccessionNumberMap(String radWhereAccessionNumber, PostFixStripper postfixStripper) {
        // A blank input gives an empty map, so the query gets no accession numbers and every
        // position stays unresolved.
        if (StringCheck.isStringBlank(radWhereAccessionNumber)) {
            return ImmutableMultimap.of();
        }
        Multimap<String, Pair<Integer, String>> accessionNumberMap = LinkedHashMultimap.create();
        int position = 0;
        for (String dictationAccessionNumber : Splitter.on(",").omitEmptyStrings().trimResults().split(radWhereAccessionNumber)) {
            String primaryAccessionNumber = dictationAccessionNumber;
            Pair<Integer, String> primaryAccessionNumberPair = new Pair<Integer, String>(position, null);
            accessionNumberMap.put(primaryAccessionNumber, primaryAccessionNumberPair);
            addPostFixedAccessions(accessionNumberMap, postfixStripper, primaryAccessionNumber,
                                   primaryAccessionNumberPair);
            // Each hyphen gives its own split. "A-B-C" adds A with procedure "B-C" and "A-B" with
            // procedure "C", both at the same position.
            for (int hyphenPosition : (List<Integer>) getHyphenPositions(dictationAccessionNumber)) {
                primaryAccessionNumber = dictationAccessionNumber.substring(0, hyphenPosition);
                String requestedProcedureId = dictationAccessionNumber.substring(hyphenPosition + 1,
                                                                                 dictationAccessionNumber.length());
                Pair<Integer, String> pair = new Pair<Integer, String>(position, requestedProcedureId);
                accessionNumberMap.put(primaryAccessionNumber, pair);
                addPostFixedAccessions(accessionNumberMap, postfixStripper, primaryAccessionNumber, pair);
            }
            ++position;
        }
        return accessionNumberMap;
    }

    private static void addPostFixedAccessions(Multimap<String, Pair<Integer, String>> accessionNumberMap,
            PostFixStripper postfixStripper, String primaryAccessionNumber, Pair<Integer, String> pair) {
        // Every post-fixed variant shares the same pair, so a match on a variant fills the same
        // position with the same procedure requirement.
        for (String postFixedAccession : postfixStripper.applyPostFixes(primaryAccessionNumber)) {
            accessionNumberMap.put(postFixedAccession, pair);
        }
    }

    /**
     * Collects the start index of each "-" in ascending order, for example "A-B-C" gives [1, 3]; a
     * blank input gives an empty list.
     */
    public static List getHyphenPositions(String radWhereAccessionNumber) {
        if (StringCheck.isStringBlank(radWhereAccessionNumber))
            return ImmutableList.of();
        List hyphenPositions = Lists.newArrayList();
        Pattern pattern = Pattern.compile("-");
        Matcher matcher = pattern.matcher(radWhereAccessionNumber);
        while (matcher.find()) {
            hyphenPositions.add(matcher.start());
        }
        return ImmutableList.copyOf(hyphenPositions);
    }

    /**
     * Lazy view of the order's requested procedure ids, used as the superset in the containsAll
     * check.
     */
    private static Collection asProcedureIds(WorklistOrder order) {
        return Collections2.transform(order.getRequestedProcedures(), new Function<WorklistRequestedProcedure, String>() {
            public String apply(WorklistRequestedProcedure requestedProcedure) {
                return requestedProcedure.getRequestedProcedureId();
            }
        });
    }
}
