/*
 * Maps worklist orders to the WorklistDataService of the PACS they belong to, and tells listeners
 * when orders are registered. register stores each order by identity and then queues a
 * notification on the Swing event thread. lookup returns the service registered for that exact
 * order instance. Orders are held weakly, so their entries vanish once nothing else refers to
 * them. Listeners are held through WeakReferences, and cleared ones are pruned whenever the set is
 * walked.
 */
package com.syrobex.rwl.dataservice;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.collections.map.ReferenceIdentityMap;

public class WorklistDataServiceRegistry {

    /**
     * Keys are weak, values hard, and purgeValues is true, so the service entry goes when its
     * order is collected. Keys compare with ==, so an equal but distinct copy of an order finds
     * nothing.
     */
    private final Map mServicesByOrder = Collections.synchronizedMap(new ReferenceIdentityMap(
            ReferenceIdentityMap.WEAK, ReferenceIdentityMap.HARD, true));

    /**
     * Holds WeakReference wrappers, which compare by identity, so adding one listener twice stores
     * it twice and notifies it twice.
     */
    private final Set mWeakListeners = new HashSet();

    private static final WorklistDataServiceRegistry mInstance = new WorklistDataServiceRegistry();

    /**
     * @param serviceForPacs will be registered by identity against the passed orders.
     * @param postCondition the WorklistOrder instances to register against this service; listeners are notified with
     *            this list
     */
    public static void register(WorklistDataService serviceForPacs, List postCondition) {
        mInstance.putAll(serviceForPacs, postCondition);
        // Runs after putAll, so a listener that calls lookup on these orders finds them
        // registered.
        mInstance.fireWorklistOrdersUpdated(postCondition);
    }

    /**
     * The order must have been registered prior to calling this method.
     * @param context WorklistOrder
     * @return the registered worklist data service, or null if none is registered
     */
    public static WorklistDataService lookup(WorklistOrder context) {
        return mInstance.getDataService(context);
    }

    public static WorklistDataServiceUser lookupUser(WorklistOrder context) {
        // Throws NullPointerException if the order was never registered, was cleared, or is a
        // different instance, because lookup then returns null.
        return lookup(context).getUser();
    }

    public static SiteConfiguration lookupSiteConfiguration(WorklistOrder context) {
        return lookup(context).getSiteConfiguration();
    }

    public static void addListener(WorklistOrderListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mInstance.mWeakListeners.add(new WeakReference(listener));
    }

    public static void removeListener(WorklistOrderListener listener) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Walks every entry, dropping cleared references and every reference to this listener, not
        // just the first.
        for (Iterator i = mInstance.mWeakListeners.iterator(); i.hasNext();) {
            WorklistOrderListener currentListener = (WorklistOrderListener) ((WeakReference) i.next()).get();
            if (currentListener == null) {
                i.remove();
                continue;
            }
            if (listener == currentListener) {
                i.remove();
            }
        }
    }

    public static void clear() {
        // After this, orders registered earlier no longer resolve through lookup, and no earlier
        // listener is notified.
        mInstance.mWeakListeners.clear();
        mInstance.mServicesByOrder.clear();
    }

    private void fireWorklistOrdersUpdated(final List orders) {
        // The listeners get the same list object the caller passed to register, not a copy.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (Iterator i = mWeakListeners.iterator(); i.hasNext();) {
                    WorklistOrderListener currentListener = (WorklistOrderListener) ((WeakReference) i.next()).get();
                    if (currentListener == null) {
                        i.remove();
                        continue;
                    }
                    currentListener.worklistOrdersUpdated(orders);
                }
            }
        });
    }

    private void putAll(WorklistDataService serviceForPacs, List postCondition) {
        for (Iterator i = postCondition.iterator(); i.hasNext();) {
            WorklistOrder currentWorklistOrder = (WorklistOrder) i.next();
            // Duplicate orders, or a later register for the same instance, simply overwrite the
            // earlier mapping.
            mServicesByOrder.put(currentWorklistOrder, serviceForPacs);
        }
    }

    private WorklistDataService getDataService(WorklistOrder context) {
        return (WorklistDataService) mServicesByOrder.get(context);

    }
}
