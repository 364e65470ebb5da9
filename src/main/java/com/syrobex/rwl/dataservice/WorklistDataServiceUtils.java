/*
 * Runs worklist order queries against a WorklistDataService, picking the newest service interface
 * it offers. Single lookups by accession number expect exactly one order and return null
 * otherwise. A batch lookup sends one combined query when the worklist service advertises support
 * through a service property; otherwise it repeats the single lookup for each accession number.
 * Every query passes through query. Service failures are logged and become empty results, except
 * in query itself, which propagates them.
 */
package com.syrobex.rwl.dataservice;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;
import com.syrobex.worklistservice.lib.WorklistServices2;
import com.syrobex.worklistservice.lib.WorklistServices3;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WorklistDataServiceUtils {

    private static final boolean WITH_REPORTS = true;
    private static final boolean WITHOUT_REPORTS = false;

    public static WorklistOrder queryWorklistOrderWithoutReports(WorklistDataService context, String accessionNumber) {
        return queryWorklistOrder(context, accessionNumber, WITHOUT_REPORTS);
    }

    public static WorklistOrder queryWorklistOrderWithReports(WorklistDataService context, String accessionNumber) {
        return queryWorklistOrder(context, accessionNumber, WITH_REPORTS);
    }

    private static WorklistOrder queryWorklistOrder(WorklistDataService context, String accessionNumber, boolean withReports) {
        ImmutableList singleQueryResult = doQuery(context, WorklistSearchUtilities.buildOrderMatchQuery(accessionNumber),
                withReports);
        // Zero and several matches both count as failure; an accession number matching two orders
        // logs "returned 2 order(s)" and yields null.
        if (singleQueryResult.size() == 1) {
            return (WorklistOrder) singleQueryResult.get(0);
        }
        DebugUtilities.printError("Query to fetch the WorklistOrder for accession number: \"" + accessionNumber
                + "\" returned " + singleQueryResult.size() + " order(s). We expected to be 1.");
        return null;
    }

    public static ImmutableList queryWorklistOrdersWithoutReports(WorklistDataService context, Collection accessionNumbers) {
        // Returns early so an empty collection makes no service call.
        if (accessionNumbers.isEmpty()) {
            return ImmutableList.of();
        }
        // The fallback costs one query per accession number, so ten numbers mean ten round trips.
        if (!supportsBatchedAccessionQuery(context)) {
            return queryAccessionNumbersOneByOneWithoutReports(context, accessionNumbers);
        }
        // Unlike the one-by-one path, the batch keeps every match, so a number matching two orders
        // contributes both.
        return doQuery(context, new Match(new Clause(
                WorklistSearchUtilities.buildAccessionNumberEqualityTerm(accessionNumbers))), WITHOUT_REPORTS);
    }

    private static ImmutableList doQuery(WorklistDataService context, Match matchQuery, boolean shouldIncludeReports) {
        try {
            // The result is cast to WorklistQueryResult; a ServiceException is logged with the
            // query text and turned into an empty list.
            return ImmutableList.copyOf(((WorklistQueryResult) query(context, matchQuery, shouldIncludeReports).getResult())
                    .getOrders());
        } catch (ServiceException e) {
            DebugUtilities.printException("Could not execute query to fetch WorklistOrder for:\n" + matchQuery, e);
            return ImmutableList.of();
        }
    }

    private static boolean supportsBatchedAccessionQuery(WorklistDataService context) {
        WorklistServices2 services = context.getWorklistServices2();
        if (services == null) {
            return false;
        }
        try {
            // getServiceProperties can throw ServiceException, which the catch below logs before
            // returning false.
            Object servicesOrNull = services.getServiceProperties().get("Dictated Query Support");
            if (servicesOrNull == null) {
                return false;
            }
            // Any value that is not a Boolean, such as the string "true", counts as unsupported.
            if (!(servicesOrNull instanceof Boolean)) {
                DebugUtilities.printError("WorklistServices2.getServiceProperties().get( WorklistServices2.DICTATED_QUERY_SUPPORT_PROPERTY ) should return a boolean but returned "
                        + servicesOrNull.getClass().getName());
                return false;
            }
            return (Boolean) servicesOrNull;
        } catch (ServiceException e) {
            DebugUtilities.printException(
                    "Unexpected exception: WorklistServices does not support batch accession number query.", e);
        }
        return false;
    }

    private static ImmutableList queryAccessionNumbersOneByOneWithoutReports(WorklistDataService context,
            Collection accessionNumbers) {
        List queryResults = Lists.newArrayList();
        for (Iterator i = accessionNumbers.iterator(); i.hasNext();) {
            String accessionNumber = (String) i.next();
            // Reuses the single lookup so each number keeps the exactly-one rule; numbers with no
            // match or several matches are left out.
            WorklistOrder order = queryWorklistOrderWithoutReports(context, accessionNumber);
            if (order != null) {
                queryResults.add(order);
            }
        }
        return ImmutableList.copyOf(queryResults);
    }

    public static MatchResult query(WorklistDataService context, Match matchQuery, boolean shouldIncludeReports)
            throws ServiceException {
        WorklistServices3 worklistServices3 = context.getWorklistServices3();
        // When version 3 is absent, or reports are wanted, the call falls through to
        // WorklistServices1.query, which takes no reports flag.
        if (worklistServices3 != null && !shouldIncludeReports) {
            return worklistServices3.queryWithoutReports(matchQuery);
        }

        // Not null-checked, so getWorklistServices must be non-null whenever this line is reached.
        return context.getWorklistServices().query(matchQuery);
    }

    public static boolean isWorkflowServices5Supported(WorklistDataService context) {
        return context.getWorkflowServices5() != null;
    }

}
