/*
 * Keeps a synchronized set of PowerScribe notifications that should be swallowed, keyed by order
 * id and notification type. Callers register expected events with addNotificationToIgnore before
 * they arrive. When a notification arrives, filterNotification removes matching entries and
 * returns true if any were there, so one registration suppresses at most one arrival. The constant
 * sets group related notification types so callers can register a whole family at once.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BiDirectionalPowerScribeNotificationFiltering {

    /**
     * Approved, signed and sent-to-editor all mean the report was dictated, and filterNotification
     * treats them as one family.
     */
    public static final Set MARK_AS_DICTATED_NOTIFICATIONS = CollectionUtilities.finalSet(new ReportNotification2[]{
        ReportNotification2.APPROVED, ReportNotification2.SIGNED, ReportNotification2.SENT_TO_EDITOR});
    public static final Set DELETE_NOTIFICATIONS = CollectionUtilities.finalSet(new ReportNotification2[]{ReportNotification2.DELETED});
    public static final Set CLOSE_NOTIFICATIONS = CollectionUtilities.finalSet(new ReportNotification2[]{ReportNotification2.CLOSED});
    public static final Set OPEN_NOTIFICATIONS = CollectionUtilities.finalSet(new ReportNotification2[]{ReportNotification2.OPENED});
    public static final Set READ_ONLY_NOTIFICATION = CollectionUtilities.finalSet(new ReportNotification2[]{ReportNotification2.READ_ONLY});

    /**
     * A HashSet of PowerScribeIgnorableEvent, so registering the same order and notification twice
     * leaves one entry that absorbs only one arrival.
     */
    private final Set mPowerscribeEventsToIgnore = new HashSet();


    /**
     * Returns true when the caller should drop the notification; each true result has consumed at
     * least one registered entry.
     */
    public synchronized boolean filterNotification(int mroId, ReportNotification2 pwNotification) {

        // Any member of the dictated family clears every registered family entry for that order.
        // For example, with APPROVED and SIGNED registered for order 7, one SIGNED arrival removes
        // both and returns true, so a later APPROVED for 7 is not filtered.
        if (MARK_AS_DICTATED_NOTIFICATIONS.contains(pwNotification)) {
            boolean ignoredNotification = false;
            for (ReportNotification2 currentNotification : (Set<ReportNotification2>) MARK_AS_DICTATED_NOTIFICATIONS) {
                boolean removed = mPowerscribeEventsToIgnore.remove(new PowerScribeIgnorableEvent(mroId, currentNotification));
                // Collects a true result if any family member was removed, while every family
                // member is still tried.
                ignoredNotification = removed || ignoredNotification;
            }
            return ignoredNotification;
        }
        else if (ReportNotification2.CREATED.equals(pwNotification)) {
            // CREATED is looked up under order id -1 whatever mroId arrives, so it must be
            // registered with -1. One such registration then absorbs the next CREATED for any
            // order.
            return mPowerscribeEventsToIgnore.remove(new PowerScribeIgnorableEvent(-1, ReportNotification2.CREATED));
        }
        else {
            // All other notifications need an exact match on order id and notification.
            return mPowerscribeEventsToIgnore.remove(new PowerScribeIgnorableEvent(mroId, pwNotification));
        }
    }

    public synchronized void addNotificationToIgnore(int mroId, ReportNotification2 pwNotification) {

        PowerScribeIgnorableEvent event = new PowerScribeIgnorableEvent(mroId, pwNotification);
        BiDirectionalPowerscribeDictationSystemUtilities.printTrace("Adding PowerScribe event to ignore: " + event);
        mPowerscribeEventsToIgnore.add(event);
    }

    /**
     * Registers each element under the same order id; the elements must be ReportNotification2 or
     * the cast fails. The constant sets above fit this.
     */
    public synchronized void addNotificationToIgnore(int mroId, Set pwNotifications) {

        for (Iterator iterator = pwNotifications.iterator(); iterator.hasNext();) {
            addNotificationToIgnore(mroId, (ReportNotification2) iterator.next());
        }
    }

    /**
     * Set key compared by order id and notification, so a freshly built instance in
     * filterNotification finds the one registered earlier.
     */
    public static class PowerScribeIgnorableEvent {

        private final ReportNotification2 mNotification;
        private final int mMroId;

        public PowerScribeIgnorableEvent(int mroId, ReportNotification2 notification) {

            mMroId = mroId;
            mNotification = notification;
        }

        @Override
        public int hashCode() {

            final int prime = 31;
            int result = 1;
            result = prime * result + mMroId;
            // A null notification hashes to 0, and equals treats two null notifications as equal.
            result = prime * result + ((mNotification == null) ? 0 : mNotification.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            PowerScribeIgnorableEvent other = (PowerScribeIgnorableEvent) obj;
            if (mMroId != other.mMroId) {
                return false;
            }
            if (mNotification == null) {
                if (other.mNotification != null) {
                    return false;
                }
            }
            else if (!mNotification.equals(other.mNotification)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Shown in the trace from addNotificationToIgnore as "NOTIFICATION: id".
            return mNotification + ": " + mMroId;
        }
    }
}
