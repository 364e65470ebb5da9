/*
 * Pairs a dictation's mro id with its linked orders and bases equality and hashing on both fields,
 * so two instances built from the same values count as one in sets or map keys.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

import com.syrobex.rwl.orderlinking.LinkedOrders;

public class PowerscribeDictation {

    private final int mMroId;
    private final LinkedOrders mLinkedOrders;

    public PowerscribeDictation(int mroID, LinkedOrders linkedOrders) {
        super();
        mMroId = mroID;
        mLinkedOrders = linkedOrders;
    }

    public int getMroId() {
        return mMroId;
    }

    public LinkedOrders getLinkedOrders() {
        return mLinkedOrders;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null linked-orders value contributes 0; for example mroId 5 with null orders gives 31
        // * (31 * 1 + 0) + 5 = 966.
        result = prime * result + ((mLinkedOrders == null) ? 0 : mLinkedOrders.hashCode());
        result = prime * result + mMroId;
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
        // Comparing exact classes means an instance of a subclass never equals a base instance,
        // keeping equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PowerscribeDictation other = (PowerscribeDictation) obj;
        if (mLinkedOrders == null) {
            if (other.mLinkedOrders != null) {
                return false;
            }
        }
        else if (!mLinkedOrders.equals(other.mLinkedOrders)) {
            return false;
        }
        if (mMroId != other.mMroId) {
            return false;
        }
        return true;
    }
}
