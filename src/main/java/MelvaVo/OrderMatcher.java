/*
 * Static helpers for comparing order identifiers. They classify how two orders relate and test
 * membership against the CURRENT_ORDER and PRIOR_ORDER placeholders. They also filter session
 * series by order and a header predicate, and normalize patient IDs and accession numbers before
 * comparison. matchesAny tells the placeholders apart by reference identity.
 */
package MelvaVo;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

public class OrderMatcher
{
    /**
     * Sentinels matched with == in matchesAny rather than equals; they must not appear in the
     * collection being searched.
     */
    public static final SimpleOrderId CURRENT_ORDER = new SimpleOrderId("current", "current", "current");
    public static final SimpleOrderId PRIOR_ORDER = new SimpleOrderId("prior", "prior", "prior");
    public static final SimpleOrderId NULL_ORDER = new SimpleOrderId("null", "null", "null");

    /**
     * Checked in order of precedence: same order (the current study), then patient, then
     * accession (another accession of the patient is a comparison study); OTHER_STUDY means same
     * patient and accession but not the same order.
     */
    public static OrderMatchResult classifyMatch(OrderId order1, OrderId order2)
    {
        // Passing order1 as the order to match makes this true when the one-element set holding
        // order2 contains order1, unless order1 is itself a sentinel.
        if (matchesOrder(order1, order2, order1))
        {
            return OrderMatchResult.CURRENT_STUDY;
        }

        else if (!samePatient(order1, order2))
        {
            return OrderMatchResult.DIFFERENT_PATIENT_STUDY;
        }
        else if (!sameAccession(order1, order2))
        {
            return OrderMatchResult.COMPARISON_STUDY;
        }
        else
        {
            return OrderMatchResult.OTHER_STUDY;
        }
    }

    public static boolean matchesOrder(OrderId order1, OrderId order2, OrderId orderToMatch)
    {
        return matchesAny(order1, ImmutableSet.of(order2), orderToMatch);
    }

    public static boolean matchesAny(OrderId current, Collection orders, OrderId toMatch)
    {
        // Checked only when assertions are enabled.
        assert !orders.contains(CURRENT_ORDER) && !orders.contains(PRIOR_ORDER);

        if (toMatch == CURRENT_ORDER)
        {
            // CURRENT_ORDER matches when the current order is in the collection and PRIOR_ORDER
            // when it is not; any other order is looked up directly.
            return orders.contains(current);
        }
        else if (toMatch == PRIOR_ORDER)
        {
            return !orders.contains(current);
        }
        else
        {
            return orders.contains(toMatch);
        }
    }

    /**
     * Keeps, in iteration order, entries whose header passes the predicate and whose order equals
     * orderToFilter, then sorts the new list with OrderComparator.INSTANCE; the input list is left
     * unchanged. Every element must be a SessionSeries or the cast throws ClassCastException.
     */
    public static List filterSortEntries(OrderId orderToFilter, List seriesInfo, Predicate predicate)
    {
        List filteredEntry = Lists.newArrayList();
        for (Iterator it = seriesInfo.iterator(); it.hasNext();)
        {
            SessionSeries smartEntry = (SessionSeries)it.next();
            if (predicate.evaluate(smartEntry.getSeriesHeader()))
            {
                if (orderToFilter.equals(smartEntry.getOrderId()))
                {
                    filteredEntry.add(smartEntry);
                }
            }
        }
        Collections.sort(filteredEntry, OrderComparator.INSTANCE);
        return filteredEntry;
    }

    private static boolean sameAccession(OrderId order1, OrderId order2)
    {
        return order1.getAccessionNumber().equals(order2.getAccessionNumber());
    }

    private static boolean samePatient(OrderId order1, OrderId order2)
    {
        return order1.getPatientId().equals(order2.getPatientId());
    }

    public static boolean hasPatientId(OrderId order, String patientId)
    {
        // Only the argument is normalized, so the stored patient ID must already be in normalized
        // form to compare equal.
        return order.getPatientId().equals(normalize(patientId));
    }

    public static boolean hasAccessionNumber(OrderId order, String accessionNumber)
    {
        return order.getAccessionNumber().equals(normalize(accessionNumber));
    }

    public static OrderId toOrderId(UniversalWorkflowItemId id)
    {
        return new SimpleOrderId(id.getPatientId(), id.getAccessionNumber(), id.getStudyInstanceUid());
    }

    public static String normalize(String s)
    {
        // Null becomes an empty string; otherwise whitespace is trimmed and the text is
        // upper-cased, so " ab12 " becomes "AB12".
        return (s == null ? "" : s.trim().toLowerCase().toUpperCase());
    }
}
