package com.syrobex.datamodels.reportworkflow;

import com.syrobex.datamodels.reportworkflow.portal.OrderEventNotification;
import com.syrobex.lib.logging.DebugManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides filter methods for result communications.
 */
public class ResultCommunicationFilter {

    /**
     * Ensures that only one critical result communication per order is returned, filtering out others.
     */
    public static List ensureOneCriticalResultPerOrder(final List criticalResults) {
        // With the default comparator, every result needs a level or the comparison throws
        // NullPointerException.
        return ensureOneCriticalResultPerOrder(criticalResults, createPriorityLevelComparator());
    }

    /**
     * Ensures that no more than one critical result communication for single order is returned, filtering out others,
     * using given comparator to evaluate critical results exigence.
     */
    public static List ensureOneCriticalResultPerOrder(final List criticalResults, final Comparator comparator) {

        // Orders without an accession number share the null key. The returned order follows
        // HashMap iteration, not the input order.
        final Map resultsPerAccessionNumber = new HashMap();

        for (Iterator iter = criticalResults.iterator(); iter.hasNext();) {
            final ResultCommunication criticalResult = (ResultCommunication) iter.next();
            final String accessionNumber = criticalResult.getAccessionNumber();
            if (!resultsPerAccessionNumber.containsKey(accessionNumber)) {
                resultsPerAccessionNumber.put(accessionNumber, criticalResult);
                continue;
            }

            // We have multiple critical results for same order, keep only the primary one.
            final ResultCommunication existing = (ResultCommunication) resultsPerAccessionNumber.get(accessionNumber);

            final String errorMsg = "Found multiple critical results for AccNo: {0}.\n\t{1}\n\t{2}";
            final String message = MessageFormat.format(errorMsg, accessionNumber, existing, criticalResult);
            DebugManager.getDefault().printWarning(message);

            // A tie on all criteria keeps the later list entry.
            final ResultCommunication cr = selectPrimaryCriticalResult(existing, criticalResult, comparator);
            resultsPerAccessionNumber.put(accessionNumber, cr);

            final String selectedMessage = MessageFormat.format("Selected primary critical result: {0}", cr);
            DebugManager.getDefault().printWarning(selectedMessage);
        }

        return new ArrayList(resultsPerAccessionNumber.values());
    }

    /**
     * Ensures given notification list has at most one notification per order. A notification with a critical result
     * is preferred over one without; among notifications with critical results the one holding the primary critical
     * result is kept.
     */
    public static List ensureOneNotificationPerOrder(List notifications) {

        final Map notificationsByAccessionNumber = new HashMap();
        for (Iterator iter = notifications.iterator(); iter.hasNext();) {

            final OrderEventNotification notification = (OrderEventNotification) iter.next();
            // The order event must be non-null.
            final String accessionNumber = notification.getOrderEvent().getAccessionNumber();

            if (!notificationsByAccessionNumber.containsKey(accessionNumber)) {
                notificationsByAccessionNumber.put(accessionNumber, notification);
                continue;
            }
            // A later notification without a critical result never replaces the one already kept.
            if (notification.getCriticalResult() == null) {
                continue;
            }
            if (((OrderEventNotification) notificationsByAccessionNumber.get(accessionNumber)).getCriticalResult() == null) {
                notificationsByAccessionNumber.put(accessionNumber, notification);
                continue;
            }

            // We have multiple notifications with critical results for same order,
            // keep the one holding the primary critical result
            final OrderEventNotification existing = (OrderEventNotification) notificationsByAccessionNumber.get(accessionNumber);

            final String errorMsg = "Found multiple critical result notifications for AccNo: {0}.\n\t{1}\n\t{2}";
            final String message = MessageFormat.format(errorMsg, accessionNumber, existing, notification);
            DebugManager.getDefault().printWarning(message);

            final ResultCommunication cr = selectPrimaryCriticalResult(existing.getCriticalResult(),
                    notification.getCriticalResult());
            // The comparison relies on ResultCommunication.equals, which uses only some of its
            // fields. A tie selects the new result, but if it equals the existing one, the
            // existing notification stays.
            if (existing.getCriticalResult().equals(cr)) {
                notificationsByAccessionNumber.put(accessionNumber, existing);
            } else {
                notificationsByAccessionNumber.put(accessionNumber, notification);
            }

            final String selectionMessage = MessageFormat.format("Selected primary critical result: {0}", cr);
            DebugManager.getDefault().printWarning(selectionMessage);
        }

        return new ArrayList(notificationsByAccessionNumber.values());
    }

    /**
     * Given two critical result communications for same order, finds the primary one. Prefers a pending critical
     * result, then the most exigent one, then the most recently entered one. If all criteria are tied then the second
     * critical result is selected.
     */
    public static ResultCommunication selectPrimaryCriticalResult(final ResultCommunication cr1,
            final ResultCommunication cr2) {
        // The default comparator needs a level on both results.
        return selectPrimaryCriticalResult(cr1, cr2, createPriorityLevelComparator());
    }

    public static ResultCommunication selectPrimaryCriticalResult(final ResultCommunication cr1,
            final ResultCommunication cr2, final Comparator exigenceComparator) {

        ResultCommunication primaryCr = null;

        // First choice: pending over completed
        primaryCr = findPendingCriticalResult(cr1, cr2);
        if (primaryCr != null) {
            return primaryCr;
        }

        // Second choice: most exigent one
        primaryCr = findMostExigentCriticalResult(cr1, cr2, exigenceComparator);
        if (primaryCr != null) {
            return primaryCr;
        }

        // Third choice: the most recent critical result
        primaryCr = findMostRecentCriticalResult(cr1, cr2);
        if (primaryCr != null) {
            return primaryCr;
        }

        // Not reached: the most recent choice always returns a result
        final String message = "Failed to identify the primary critical results:\nCR1: {0},\nCR2: {1}";
        final String msg = MessageFormat.format(message, cr1, cr2);
        // Reaching this point means a helper returned null where it should have returned a result.
        throw new IllegalStateException(msg);
    }

    /**
     * First choice: pending over completed.
     */
    public static ResultCommunication findPendingCriticalResult(final ResultCommunication cr1,
            final ResultCommunication cr2) {

        ResultCommunication primaryCr = null;

        final boolean cr1Completed = cr1.isCompleted();
        final boolean cr2Completed = cr2.isCompleted();

        // Returns null when both are completed or both are pending, so the next criterion decides.
        if (!cr1Completed && cr2Completed) {
            primaryCr = cr1;
        } else if (cr1Completed && !cr2Completed) {
            primaryCr = cr2;
        }

        return primaryCr;
    }

    /**
     * Second choice: return the most exigent one.
     */
    public static ResultCommunication findMostExigentCriticalResult(final ResultCommunication cr1,
            final ResultCommunication cr2, final Comparator comparator) {

        ResultCommunication primaryCr = null;

        // The comparator ranks by exigency; a positive result means cr1 is more exigent.
        final int result = comparator.compare(cr1, cr2);
        if (result < 0) {
            primaryCr = cr2;
        } else if (result > 0) {
            primaryCr = cr1;
        }

        return primaryCr;
    }

    /**
     * Third choice: return the most recent critical result based on entered time.
     */
    public static ResultCommunication findMostRecentCriticalResult(final ResultCommunication cr1,
            final ResultCommunication cr2) {

        ResultCommunication primaryCr = null;

        // Equal times return cr2, so this never returns null. A missing entered time throws
        // NullPointerException.
        if (cr1.getEnteredTime().after(cr2.getEnteredTime())) {
            primaryCr = cr1;
        } else {
            primaryCr = cr2;
        }

        return primaryCr;
    }

    /**
     * Creates a comparator that compares critical result based on priority level exigence.
     * 
     * @see ResultPriorityLevel#getExigency()
     */
    public static Comparator createPriorityLevelComparator() {
        return new Comparator() {
            public int compare(final ResultCommunication cr1, final ResultCommunication cr2) {
                // The reversed order makes a positive result mean cr1 is more exigent under
                // getExigency ordering.
                return cr2.getLevel().getExigency().compareTo(cr1.getLevel().getExigency());
            }
			@Override
			public int compare(Object o1, Object o2) {
				return compare((ResultCommunication)o1, (ResultCommunication)o2);
			}
        };
    }

    /**
     * Creates a comparator that compares critical result based on legacy priority field.
     */
    public static Comparator createLegacyPriorityComparator() {
        return new Comparator() {
            public int compare(final ResultCommunication cr1, final ResultCommunication cr2) {
                // Priority "1" ranks above every other value, and all other values tie.
                if ("1".equals(cr1.getPriority())) {
                    if ("1".equals(cr2.getPriority())) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else if ("1".equals(cr2.getPriority())) {
                    return -1;
                }
                return 0;
            }
			@Override
			public int compare(Object o1, Object o2) {
				return compare((ResultCommunication)o1, (ResultCommunication)o2);
			}
        };
    }

}
