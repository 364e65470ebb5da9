/*
 * Converts between workflow item ids and the accession strings RadWhere uses, in both directions.
 * From ids it queries the worklist data service for their orders, strips each accession number's
 * postfix and joins the results, either as plain accession numbers or, in order group mode, as
 * accession-procedure pairs. From a RadWhere string it checks a cache, then asks the resolver, and
 * falls back to the empty, unresolved or ambiguous sentinel. Every value built successfully in
 * either direction is cached under its string, so when RadWhere later reports a string this
 * builder produced, the lookup is answered from the cache.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.com32server;

import static com.syrobex.datamodels.worklist.util.WorklistOrderUtils.EXTRACT_WORKFLOW_ITEM_ID;
import static com.syrobex.datamodels.worklist.util.WorklistOrderUtils.transformToAccessionNumbers;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printDebug;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printTrace;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printWarning;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RadWhereAccessionNumberBuilderImpl implements RadWhereAccessionNumberBuilder {

    private final WorkflowItemIdsResolver mWorkflowItemIdsResolver;
    private final AccessionNumberCache mAccessionNumberCache;
    /**
     * Selects the string format in build(List): false joins one cleaned accession number per
     * order, and true emits one accession-procedure pair per requested procedure.
     */
    private final boolean mOrderGroupMode;
    private final WorklistDataService mWorklistDataService;
    private final PostFixStripper mPostFixStripper;

    public RadWhereAccessionNumberBuilderImpl(WorkflowItemIdsResolver workflowItemIdsResolver,
        WorklistDataService worklistDataService,
        boolean orderGroupMode,
        PostFixStripper psatPostfixStripper) {
        mWorkflowItemIdsResolver = workflowItemIdsResolver;
        mWorklistDataService = worklistDataService;
        mOrderGroupMode = orderGroupMode;
        mPostFixStripper = psatPostfixStripper;
        // Backed by a plain HashMap keyed by accession string. Adding a string that is already
        // present replaces the earlier value, and get returns null on a miss.
        mAccessionNumberCache = new AccessionNumberCache() {

            private final Map mAccesssionNumberStringMap = Maps.newHashMap();

            @Override
            protected void add(String accessionNumberKey, RadWhereAccessionNumber radWhereOrder) {
                mAccesssionNumberStringMap.put(accessionNumberKey, radWhereOrder);
            }

            @Override
            protected RadWhereAccessionNumber get(String key) {
                return (RadWhereAccessionNumber) mAccesssionNumberStringMap.get(key);
            }
        };
    }

    @Override
    public RadWhereAccessionNumber build(UniversalWorkflowItemId universalWorkflowItemId) {
        // A null id yields the empty sentinel; otherwise the universal id is expanded into a list
        // of workflow item ids and handled by build(List).
        if (universalWorkflowItemId == null) {
            return RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER;
        }
        ImmutableList list =
            ImmutableList.copyOf(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalWorkflowItemId));
        return build(list);
    }

    @Override
    public RadWhereAccessionNumber build(List workflowItemIds) {
        if (workflowItemIds.isEmpty()) {
            return RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER;
        }

        // retrieveOrdersFor throws IllegalArgumentException when any id has no order. That case is
        // logged below and turned into the unresolved sentinel rather than propagated.
        try {
            List orders = retrieveOrdersFor(workflowItemIds);
            if (orders.isEmpty()) {
                return RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER;
            }

            // Example: orders with cleaned accession numbers A1 and A2 give A1,A2 here, while
            // group mode, with procedures P1 and P2 on A1 and none on A2, gives A1-P1,A1-P2,A2.
            if (!mOrderGroupMode) {
                String accessionNumberString = generateRadWhereAccessionOnlyString(orders);
                return buildAndCache(accessionNumberString, workflowItemIds);
            }
            else {
                Collection transform = Collections2.transform(orders, new Function<WorklistOrder, String>() {
                    @Override
                    public String apply(WorklistOrder order) {
                        return buildRadWhereProcedureAccessionString(order);
                    }
                });
                return buildAndCache(StringJoin.collectionJoin(transform, RadWhereAccessionNumber.PROCEDURE_SEPARATOR),
                    workflowItemIds);
            }
        } catch (IllegalArgumentException e) {
            BiDirectionalRadWhereUtilities.printException(e.getMessage(), e);
            return RadWhereAccessionNumber.UNRESOLVED_ACCESSION_NUMBER;
        }
    }

    private String buildRadWhereProcedureAccessionString(WorklistOrder order) {
        final String cleanedAccessionNumber = getCleanedAccessionNumber(order);

        String accessionString;
        Collection requestedProcedures = order.getRequestedProcedures();
        // An order without requested procedures contributes its bare accession number.
        if (requestedProcedures.isEmpty()) {
            accessionString = cleanedAccessionNumber;
        }
        else {
            // The TreeSet sorts the pairs as strings and drops duplicates, so ids 10 and 9 on
            // accession A1 come out as A1-10,A1-9.
            TreeSet requestedProcedureIds = Sets
                .newTreeSet(Collections2.transform(
                    requestedProcedures,
                    new Function<WorklistRequestedProcedure, String>() {
                        private final String mAccessionNumber = cleanedAccessionNumber;

                        @Override
                        public String apply(WorklistRequestedProcedure procedure) {
                            return mAccessionNumber + RadWhereAccessionNumber.PACS_KEY_SEPARATOR
                                + procedure.getRequestedProcedureId();
                        }
                    }));
            accessionString =
                StringJoin.collectionJoin(requestedProcedureIds, RadWhereAccessionNumber.PROCEDURE_SEPARATOR);
        }
        return accessionString;
    }

    @Override
    public RadWhereAccessionNumber build(String radWhereAccessionNumber) {
        // The finally block logs elapsed time for every non-blank input, including cache hits and
        // failed resolutions.
        long start = System.currentTimeMillis();
        try {
            if (StringCheck.isStringBlank(radWhereAccessionNumber)) {
                return RadWhereAccessionNumber.EMPTY_ACCESSION_NUMBER;
            }

            // Only successful builds are cached, so an unresolved or ambiguous string goes back to
            // the resolver on every call.
            RadWhereAccessionNumber cachedRadWhereAccessionNumber = mAccessionNumberCache.get(radWhereAccessionNumber);
            if (cachedRadWhereAccessionNumber != null) {
                return cachedRadWhereAccessionNumber;
            }

            WorkflowItemIdResolutionResult result =
                mWorkflowItemIdsResolver.resolveWorkflowItemIds(radWhereAccessionNumber);

            // No match at all is reported as unresolved; a result that has matches but does not
            // resolve fully is reported as ambiguous.
            if (result.isEmpty()) {
                return RadWhereAccessionNumber.UNRESOLVED_ACCESSION_NUMBER;
            }

            if (result.isFullyResolved()) {
                return buildAndCache(radWhereAccessionNumber, result.flattenResults());
            }
            else {
                printWarning("Ambiguous result: unable to resolve:" + radWhereAccessionNumber + " into one valid order. ");
                return RadWhereAccessionNumber.AMBIGUOUS_ACCESSION_NUMBER;
            }
        } finally {
            if (!StringCheck.isStringBlank(radWhereAccessionNumber)) {
                printTrace("Resolving RadWhereAccessionNumber [" + radWhereAccessionNumber + "] took "
                    + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    private RadWhereAccessionNumber buildAndCache(String accessionNumberString, List resolvedWorkflowItemIds) {
        // The ids are copied into a new ArrayList before the dictation is built. The value is
        // stored under the exact string given, which build(List) produces and build(String) later
        // looks up.
        RadWhereAccessionNumber radWhereAccessionNumber =
            new RadWhereAccessionNumber(accessionNumberString, Lists.newArrayList(resolvedWorkflowItemIds));
        mAccessionNumberCache.add(accessionNumberString, radWhereAccessionNumber);
        printDebug("Successfully created: " + radWhereAccessionNumber);
        return radWhereAccessionNumber;
    }

    /**
     * Keeps the order of the query result, one cleaned accession number per order, joined with
     * commas.
     */
    private String generateRadWhereAccessionOnlyString(List orders) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator iterator = orders.iterator(); iterator.hasNext();) {
            WorklistOrder order = (WorklistOrder) iterator.next();
            builder.add(getCleanedAccessionNumber(order));
        }
        return StringJoin.collectionJoin(builder.build(),
            RadWhereAccessionNumber.PROCEDURE_SEPARATOR);
    }

    private String getCleanedAccessionNumber(WorklistOrder worklistOrder) {
        // PostFixStripper receives the order's accession number together with its own postfix; the
        // trace shows both the raw and the stripped value.
        String cleaned =
            mPostFixStripper.stripPostFix(worklistOrder.getAccessionNumber(),
                worklistOrder.getAccessionNumberPostFix());
        DebugUtilities.printTrace(
            "RadWhereAccessionNumberBuilder: strip acc# '%s' to '%s' ( ZAP post fix is '%s' )",
            worklistOrder.getAccessionNumber(),
            cleaned,
            worklistOrder.getAccessionNumberPostFix());
        return cleaned;
    }

    private ImmutableList retrieveOrdersFor(List workflowItemIds) throws IllegalArgumentException {
        // Orders are queried by the accession numbers derived from the ids.
        ImmutableList orders = WorklistDataServiceUtils.queryWorklistOrdersWithoutReports(mWorklistDataService,
            transformToAccessionNumbers(workflowItemIds));

        // The check runs on ids, not accession numbers. Each requested id that does not appear
        // among the ids extracted from the returned orders is collected, so ids X and Y with only
        // X's order returned fail with No order found for: Y.
        List missingAccessionNumbers = Lists.newArrayList();
        missingAccessionNumbers.addAll(workflowItemIds);
        missingAccessionNumbers.removeAll(Collections2.transform(orders, EXTRACT_WORKFLOW_ITEM_ID));

        if (!missingAccessionNumbers.isEmpty()) {
            StringBuilder builder = new StringBuilder("No order found for: ");
            builder.append(StringJoin.collectionJoin(missingAccessionNumbers, ", "));
            throw new IllegalArgumentException(builder.toString());
        }

        return orders;
    }

    /**
     * Caches built accession numbers by their RadWhere accession string.
     */
    private abstract static class AccessionNumberCache {

        /**
         * Implementations store a built value under its accession string; get must return null for
         * an unknown key, which build(String) treats as a miss.
         */
        protected abstract void add(String accessionNumberKey, RadWhereAccessionNumber radWhereOrder);

        protected abstract RadWhereAccessionNumber get(String key);
    }

}
