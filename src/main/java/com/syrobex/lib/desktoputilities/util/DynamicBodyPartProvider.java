/*
 * Rebuilds a sorted set of distinct, trimmed body part names from a list of worklist orders and
 * hands out copies of it. Both methods lock on the provider, so a reader never sees a set that is
 * half rebuilt.
 */
package com.syrobex.lib.desktoputilities.util;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Offers the body parts of the orders shown last, in alphabetical order.
 */
public class DynamicBodyPartProvider implements BodyPartProvider {

    /**
     * TreeSet sorts by String order, which is case sensitive: "Spine" sorts before "ankle".
     */
    private final TreeSet mBodyParts = new TreeSet();

    /**
     * Replaces the known body parts with those of the given worklist orders.
     */
    public synchronized void updateAllKnownBodyParts(List worklistOrders) {
        // Because the set is cleared first, orders with no body parts leave the filter empty.
        mBodyParts.clear();
        for (Iterator it = worklistOrders.iterator(); it.hasNext();) {
            Collection bodyParts = (Collection) ((WorklistOrder) it.next()).getProperty(WorklistOrder.BodyPartList);
            if (bodyParts == null) {
                continue;
            }
            for (Iterator parts = bodyParts.iterator(); parts.hasNext();) {
                String bodyPart = (String) parts.next();
                // Blank names are skipped, and trimming makes " Knee" and "Knee" a single entry.
                if (!StringCheck.isStringBlank(bodyPart)) {
                    mBodyParts.add(bodyPart.trim());
                }
            }
        }
    }

    public synchronized Collection getBodyPartList() {
        // The returned copy can be iterated without holding the lock.
        return new ArrayList(mBodyParts);
    }
}
