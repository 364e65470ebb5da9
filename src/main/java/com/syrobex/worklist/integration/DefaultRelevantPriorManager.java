/*
 * Tracks, for each OrderId, three flags (order present on the RIS, images present on the PACS,
 * marked relevant) on behalf of one current patient, and tells listeners whenever a setter changes
 * a flag. Setters update the status map while holding mLock, then release it and notify a snapshot
 * of the weakly held listeners through EventQueueUtilities.invokeNowOrLater, so one notification
 * covers a whole batch. Debug tables of the map are printed only after both a RIS update and a
 * PACS update have changed something. The tables are built from a copied entry set.
 */
package com.syrobex.worklist.integration;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The default implementation of RelevantPriorManager.
 */
public class DefaultRelevantPriorManager implements RelevantPriorManager {
    /**
     * Width of the patient ID and accession columns in dumped rows: "%1$-22s" left-justifies "P1"
     * into 22 characters, padding it with 20 spaces.
     */
    private static final int PATIENT_ID_FIELD_WIDTH   = 22;
    /**
     * Maps OrderId to OrderStatus, so lookups depend on OrderId's equals and hashCode. Entries are
     * created lazily by the setters and are not removed anywhere in this class.
     */
    private final Map        mOrderStatusMap          = new HashMap();
    /**
     * Holds WeakReference wrappers so a registered listener does not keep itself reachable.
     * WeakReference compares by identity, so adding the same listener twice gives two entries, and
     * that listener is then notified twice.
     */
    private final Set        mWeakListeners           = new LinkedHashSet();
    /**
     * Guards mOrderStatusMap and mWeakListeners; createAndGetOrderStatus checks that the caller
     * holds it.
     */
    private final Object     mLock                    = new Object();
    private final CandidatePatientIdManager mManager;
    /**
     * Gates the table dumps: nothing is printed until both setExistsOnRis and setExistsOnPacs have
     * reported a change.
     */
    private final OrderUpdateStatus mUpdateStatus     = new OrderUpdateStatus();
    /**
     * Only setRelevant consults this flag; the RIS and PACS setters dump without checking it.
     */
    private boolean                 mLogEnabled       = true;

    /** Model class to record the logger status.
     */
    private static final class OrderUpdateStatus {
        /**
         * Volatile so a signal raised on a setter's thread is seen by later callers of
         * hasReceivedAll without taking mLock.
         */
        private volatile boolean mReceivedOnPacs = false;
        private volatile boolean mReceivedOnRis  = false;

        public void signalReceivedOnPacs() {
            mReceivedOnPacs = true;
        }

        public void signalReceivedOnRis() {
            mReceivedOnRis = true;
        }

        /**
         * Neither flag is ever reset, so once this returns true it stays true for the life of the
         * manager.
         */
        public boolean hasReceivedAll() {
            return  (mReceivedOnPacs && mReceivedOnRis);
        }
    }
/**
     * Constructor for the class.
     *
     * @param currentPatientId is the ID of the current patient.
     */
    public DefaultRelevantPriorManager(String currentPatientId) {
        //
        // Specifies the ID of the patient context.
        //
        mManager = new CandidatePatientIdManager(currentPatientId);
    }

    public CandidatePatientIdManager getCandidatePatientIdManager() {
        return mManager;
    }

    public void addListener(RelevantPriorManagerListener listener) {
        synchronized (mLock) {
            mWeakListeners.add(new WeakReference(listener));
        }
    }

    /**
     * Scans the whole set instead of stopping at the first match, so every entry for this listener
     * (compared by identity) is removed. Entries whose referent has been collected are pruned
     * along the way.
     */
    public void removeListener(RelevantPriorManagerListener listener) {
        synchronized (mLock) {
            final Iterator weakListeners = mWeakListeners.iterator();
            while (weakListeners.hasNext()) {
                final RelevantPriorManagerListener currentListener = (RelevantPriorManagerListener) ((WeakReference) weakListeners.next()).get();
                if (currentListener == null) {
                    weakListeners.remove();
                }
                else {
                    if (listener == currentListener) {
                        weakListeners.remove();
                    }
                }
            }
        }
    }

    /**
     * An unknown order gives false without creating a map entry, unlike the setters.
     */
    public boolean existsOnRis(OrderId orderId) {
        synchronized (mLock) {
            if (!mOrderStatusMap.containsKey(orderId)) {
                return false;
            }
            else {
                final OrderStatus orderStatus = getOrderStatus(orderId);
                return orderStatus.hasOrder();
            }
        }
    }

    public boolean existsOnPacs(OrderId orderId) {
        synchronized (mLock) {
            if (!mOrderStatusMap.containsKey(orderId)) {
                return false;
            }
            else {
                final OrderStatus orderStatus = getOrderStatus(orderId);
                return orderStatus.hasImages();
            }
        }
    }

    /**
     * Only an explicit true from setRelevant makes an order relevant; no flag combination is
     * treated as relevant here.
     */
    public boolean isRelevant(OrderId orderId) {
        synchronized (mLock) {
            if (!mOrderStatusMap.containsKey(orderId)) {
                //
                // By default, all unknown orders are considered not relevant.
                //
                return false;
            }
            else {
                final OrderStatus orderStatus = getOrderStatus(orderId);
                return orderStatus.isRelevant();
            }
        }
    }

    /**
     * Keys must be OrderId and values non-null Boolean, or the casts and unboxing throw. An
     * unknown key gets a new entry that starts not relevant, so mapping a new order to false
     * creates the entry but does not count as a change.
     */
    public void setRelevant(Map orderRelevanceMap) {
        boolean orderStatusChanged = false;
        synchronized (mLock) {
            final Iterator orderIterator = orderRelevanceMap.entrySet().iterator();
            while (orderIterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) orderIterator.next();
                final OrderStatus status = createAndGetOrderStatus((OrderId) entry.getKey());
                final Boolean isRelevant = (Boolean) entry.getValue();
                // Only a real flip counts: a stored false with an incoming TRUE sets the flag and
                // marks a change, while TRUE over TRUE does nothing.
                if (status.isRelevant() != isRelevant.booleanValue()) {
                    orderStatusChanged = true;
                    status.setRelevant(isRelevant);
                    if (mLogEnabled) {
                        // The per-order dump is itself skipped until both RIS and PACS have
                        // reported, even when logging is enabled.
                        dumpOrderStatusUpdateThreadSafe((OrderId) entry.getKey(), isRelevant.booleanValue());
                    }
                }
            }
        }
        // Fired once after the lock is released, so a map with many changed entries produces a
        // single notification.
        if (orderStatusChanged) {
            fireOrderStatusChanged();
        }
    }

    /**
     * Flags only move from false to true here; an order missing from the set keeps whatever it
     * had. An empty set returns before locking.
     */
    public void setExistsOnRis(Set orderIdSet) {
        if (orderIdSet.size() == 0) {
            return;
        }
        boolean orderStatusChanged = false;
        synchronized (mLock) {
            final Iterator orderIterator = orderIdSet.iterator();
            while (orderIterator.hasNext()) {
                final OrderId orderId = (OrderId) orderIterator.next();
                final OrderStatus orderStatus = createAndGetOrderStatus(orderId);
                if (!orderStatus.hasOrder()) {
                    orderStatus.setHasOrder(true);
                    orderStatusChanged = true;
                }
            }
        }
        if (orderStatusChanged) {
            DebugManager.getDefault().printTrace("RelevantPriorManager: status 'existsOnRis' " +
                "(existence of an associated worklist order) for some of the prior studies has changed.");
            // Signalled only when some order actually changed, so a call whose orders all already
            // had the flag does not open the dump gate.
            mUpdateStatus.signalReceivedOnRis();
            threadSafeDumpOrderStatusMap();
            fireOrderStatusChanged();
        }
    }

    /**
     * Copies the entries under the lock so dumps can iterate without holding it. The copied
     * entries still refer to the same OrderStatus objects held in the map.
     */
    private HashSet copyOfOrderStatusEntries() {
        final HashSet entrySet;
        synchronized (mLock) {
            entrySet = new HashSet(mOrderStatusMap.entrySet());
        }
        return entrySet;
    }

    /**
     * Same as setExistsOnRis, for the images flag; a changed batch raises the PACS signal.
     */
    public void setExistsOnPacs(Set orderIdSet) {
        if (orderIdSet.size() == 0) {
            return;
        }
        boolean orderStatusChanged = false;
        synchronized (mLock) {
            final Iterator orderIterator = orderIdSet.iterator();
            while (orderIterator.hasNext()) {
                final OrderId orderId = (OrderId) orderIterator.next();
                final OrderStatus orderStatus = createAndGetOrderStatus(orderId);
                if (!orderStatus.hasImages()) {
                    orderStatus.setHasImages(true);
                    orderStatusChanged = true;
                }
            }
        }
        if (orderStatusChanged) {
            DebugManager.getDefault().printTrace("RelevantPriorManager: status 'existsOnPacs' " +
                "(existence of an associated series on the PACS) for some of the prior studies has changed.");
            mUpdateStatus.signalReceivedOnPacs();
            threadSafeDumpOrderStatusMap();
            fireOrderStatusChanged();
        }
    }

    /**
     * Linear scan over every entry, matching patient IDs with StringUtils.equals and stopping at
     * the first relevant match. A null patientId returns false before the scan.
     */
    public boolean hasRelevantOrder(String patientId) {
        synchronized (mLock) {
            if (patientId == null) {
                return false;
            }
                      
            Iterator entryIt = mOrderStatusMap.entrySet().iterator();
            while (entryIt.hasNext()) {
                Map.Entry nextEntry = (Map.Entry) entryIt.next();
                if (StringUtils.equals(((OrderId)nextEntry.getKey()).getPatientId(), patientId) && 
                    ((OrderStatus) nextEntry.getValue()).isRelevant() ) {
                    return true;
                } 
            }
            
            return false; 
        }                     
    }

    public void enableLog(boolean enableLog) {
        mLogEnabled = enableLog;
    }

    /**
     * Callers must hold mLock, or this throws IllegalStateException. A missing order gets a new
     * OrderStatus with all three flags false, so a lookup through this method always returns
     * non-null.
     */
    private OrderStatus createAndGetOrderStatus(OrderId orderId) {
        if (!Thread.holdsLock(mLock)) {
            throw new IllegalStateException("Must be holding lock when changing RelevantPriorManager model");
        }
        if (!mOrderStatusMap.containsKey(orderId)) {
            mOrderStatusMap.put(orderId, new OrderStatus(orderId));
        }
        return getOrderStatus(orderId);
    }

    private OrderStatus getOrderStatus(OrderId orderId) {
        return (OrderStatus) mOrderStatusMap.get(orderId);
    }

    /**
     * The snapshot fixes the recipients: listeners added or removed after the copy do not affect
     * this round. One collected before the runnable runs is skipped by the null check.
     */
    private void fireOrderStatusChanged() {
        //
        // We cleanup the weak listener set as required and then handle the event dispatching on
        // the AWT thread.
        //
        final Set copyOfSet;
        synchronized (mLock) {
            final Iterator weakListeners = mWeakListeners.iterator();
            while (weakListeners.hasNext()) {
                final RelevantPriorManagerListener listener =
                    (RelevantPriorManagerListener) ((WeakReference) weakListeners.next()).get();
                if (listener == null) {
                    weakListeners.remove();
                }
            }
            copyOfSet = new HashSet(mWeakListeners);
        }
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                final Iterator weakListeners = copyOfSet.iterator();
                while (weakListeners.hasNext()) {
                    final RelevantPriorManagerListener listener =
                        (RelevantPriorManagerListener) ((WeakReference) weakListeners.next()).get();
                    if (listener != null) {
                        listener.orderStatusChanged();
                    }
                }
            }
        });
    }

    /**
     * The entry snapshot is taken inside the runnable, so it reflects the map when the runnable
     * runs, not when this method was called.
     */
    private void threadSafeDumpOrderStatusMap() {
        if (!mUpdateStatus.hasReceivedAll()) {
            return;
        }
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                dumpOrderStatusMap(copyOfOrderStatusEntries(), getCandidatePatientIdManager());
            }
        });
    }
    
    /**
     * Splits entries into those whose patient ID is in the candidate set and all others. Orders
     * whose patient ID is in neither the candidate set nor the current patient's ID land in the
     * current-patient list. Only the candidate list is sorted; the other keeps the HashSet's
     * iteration order.
     */
    private static void dumpOrderStatusMap(final Set entrySet, final CandidatePatientIdManager manager) {        
        final StringBuilder  builder             = new StringBuilder();
        final List currentPatientOrderList       = new ArrayList();
        List candidatePatientOrderList           = new ArrayList();
        final String             padTwoLevels    = new String("                                 ");
                    
        builder.append(
            "\nThis list is a union of all orders associated with the current patient and candidate patients." +
            "\nColumn \"DICOM\" indicates that there are DicomMaster/dicomextern records; \"HL7\" indicates" +
            "\nthe order exists in HL7; \"Relevant\" indicates whether the order is currently explicitly marked as relevant" + 
            " \n(\"X\"), or is automatically relevant (\"default\") because the order is associated with the current" +
            "\npatient and exists in DicomMaster/dicomextern but not in Hl7SegmentsIhe. " +
            "\n");

        printLogTableHeader(builder, manager);
        
        //
        //  Iterate through the order status map, and sort entries for the current patient ID from candidate ID's.        
        //
        final Iterator orderIterator = entrySet.iterator();
        while (orderIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) orderIterator.next();

            // When there is no candidate set, every entry goes to the current-patient list.
            if (manager.getCandidatePatientIds() != null &&
                manager.getCandidatePatientIds().contains(((OrderId) entry.getKey()).getPatientId())) {
                candidatePatientOrderList.add(entry);
            }
            else {
                currentPatientOrderList.add(entry);
            }
        }
               
        //
        // Sort all candidate IDs in increasing order to group them together.
        //
        candidatePatientOrderList = CollectionUtilities.sort(candidatePatientOrderList, 
            DefaultRelevantPriorManager.createSortByPatientIdComparator());
        
        //
        // Dump the entries for the current patient ID, followed by the entries for the candidate patient ID's.
        //
        dumpOrderList(builder, currentPatientOrderList, "Orders for current patient:\n", padTwoLevels);
        dumpOrderList(builder, candidatePatientOrderList, "\nOrders for candidate patients:\n", padTwoLevels);
            
        DebugManager.getDefault().printTrace(builder.toString());
    }
    
    private static void dumpOrderList(StringBuilder logBuilder, List orderList, String listHeader, String padString) {
        final Iterator entryIterator = orderList.iterator();

        logBuilder.append(listHeader);
        
        while (entryIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) entryIterator.next();
            logBuilder.append(padString + constructOrderDumpLogLine(entry, false));
        }
    }    
    
    /**
     * String.compareTo orders patient IDs lexicographically, so "P10" sorts before "P2". Equal IDs
     * end up next to each other.
     */
    private static Comparator createSortByPatientIdComparator() {
        return new Comparator() {
            public int compare(Object one, Object two) {
                final Map.Entry entryOne     = (Map.Entry) one;        
                final Map.Entry entryTwo     = (Map.Entry) two;                
                return ((OrderId)entryOne.getKey()).getPatientId().compareTo(((OrderId) entryTwo.getKey()).getPatientId());
            }
        };
    }
    /**
     * Captures the changed order and its new flag value in final locals for the deferred runnable.
     */
    private void dumpOrderStatusUpdateThreadSafe(final OrderId orderid, final boolean relevantFlagSet) {
        if (!mUpdateStatus.hasReceivedAll()) {
            return;
        }
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            public void run() {
                dumpOrderStatusUpdate(copyOfOrderStatusEntries(), getCandidatePatientIdManager(), orderid, relevantFlagSet);
            }
        });
    }
    
    /**
     * Prints the changed order (same patient ID and accession) with its stored relevant flag. Also
     * prints the same patient's other orders that have images but no RIS order, showing "default"
     * in their relevant column when relevantFlagSet is true. For example, setting A1 relevant for
     * patient P1 also lists P1's image-only order A2 as "default".
     */
    private static void dumpOrderStatusUpdate(Collection entrySet, CandidatePatientIdManager manager, OrderId orderId, boolean relevantFlagSet) {
        final StringBuilder builder = new StringBuilder();
        final String           padTwoLevels = new String("                                 ");

        builder.append(
                "\nUpdate ONLY: displaying changed orders\n"
        );
        printLogTableHeader(builder, manager);
        final Iterator orderIterator = entrySet.iterator();

        while (orderIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) orderIterator.next();
            if (((OrderId) entry.getKey()).getPatientId().equals(orderId.getPatientId()) &&
                ((OrderId) entry.getKey()).getAccessionNumber().equals(orderId.getAccessionNumber())) {
                builder.append(padTwoLevels + constructOrderDumpLogLine(entry, false));
            }
            else if (((OrderId) entry.getKey()).getPatientId().equals(orderId.getPatientId()) &&
                        ((OrderStatus) entry.getValue()).hasImages() && !((OrderStatus) entry.getValue()).hasOrder()) {
                builder.append(padTwoLevels + constructOrderDumpLogLine(entry, relevantFlagSet));
            }
        }

        DebugManager.getDefault().printTrace(builder.toString());
    }

    /**
     * Builds one table row: padded patient ID and accession columns, then "X" or blank for images
     * (DICOM), order (HL7) and relevant. showAsDefault replaces the relevant column with
     * "default".
     */
    private static String constructOrderDumpLogLine(Map.Entry entry, boolean showAsDefault) {
        String outputString = new String();

        final String performingPatientId = ((OrderId) entry.getKey()).getPatientId();
        // Produces "| " followed by the ID left-justified to the column width; longer IDs are not
        // truncated and widen the row.
        final String paddedPatientId = "| " + String.format("%1$-" + PATIENT_ID_FIELD_WIDTH + "s", performingPatientId);

        outputString = paddedPatientId + "| " + String.format("%1$-" + PATIENT_ID_FIELD_WIDTH + "s", 
            ((OrderId) entry.getKey()).getAccessionNumber());

        if (((OrderStatus) entry.getValue()).hasImages()) {
            outputString += "|   X    ";
        }
        else {
            outputString += "|        ";
        }
         
        if (((OrderStatus) entry.getValue()).hasOrder()) {
            outputString += "|   X    ";
        }
        else {
            outputString += "|        ";
        }

        //
        // If the 'show as default' flag is set, then since the order exists in the DicomMaster/dicomextern database but not
        //  in Hl7SegmentsIhe, then we consider it automatically relevant.  While the default relevancy will kick in
        //  at the UI level, if the user explicitly sets the order as relevant via overriding the defaults, that will instead
        //  register as an 'X'.
        //
        if (showAsDefault) {
            outputString += "|  default |\n";
        }
        else {
            if (((OrderStatus) entry.getValue()).isRelevant()) {
                outputString += "|    X     |\n";
            }
            else {
                outputString += "|          |\n";
            }
        }
        return outputString;
    }

    /**
     * The header names the current patient ID from the manager; dashed rules frame the column
     * titles.
     */
    private static void printLogTableHeader(StringBuilder builder, CandidatePatientIdManager manager) {
        final String padTwoLevels = new String("                                 ");
        //
        // Display header:
        //
        builder.append(padTwoLevels + "Relevancy: all orders potentially relevant to current patient ID: " +
                                        manager.getCurrentPatientId() + "\n");
        builder.append(padTwoLevels + "------------------------------------------------------------------------------\n");
        builder.append(padTwoLevels + "|          ID           |           Acc.        | DICOM  |   HL7  | Relevant |\n");
        builder.append(padTwoLevels + "------------------------------------------------------------------------------\n");
    }

    //--------------------------------------------------------------------------------------------------------------
    // Inner Classes.
    //--------------------------------------------------------------------------------------------------------------

    private static final class OrderStatus {
        private final OrderId mOrderId;
        /**
         * All three flags start false, which is what readers see for an order created by any
         * setter until it is set.
         */
        private boolean       mIsRelevant;
        private boolean       mHasImages;
        private boolean       mHasOrder;

        OrderStatus(OrderId orderId) {
            mOrderId = orderId;
        }

        public boolean isRelevant() {
            return mIsRelevant;
        }

        public void setRelevant(boolean isRelevant) {
            mIsRelevant = isRelevant;
        }

        public boolean hasImages() {
            return mHasImages;
        }

        public void setHasImages(boolean hasImages) {
            mHasImages = hasImages;
        }

        public boolean hasOrder() {
            return mHasOrder;
        }

        public void setHasOrder(boolean hasOrder) {
            mHasOrder = hasOrder;
        }

        public OrderId getOrderId() {
            return mOrderId;
        }
    }

}
