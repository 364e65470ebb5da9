/*
 * Holds a degraded-mode flag and a private copy of the order list, exposing them read-only with
 * value-based equality and hashing.
 */
package com.syrobex.worklistservice.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data object returned when a query is executed.
 *
 */
public class WorklistQueryResult {
    private final boolean mDegradedMode;
    private final List mOrders;
    
    public WorklistQueryResult(boolean degradedMode, List orders) {
        mDegradedMode = degradedMode;
        // Copying keeps later changes to the caller's list out of this object; a null list throws
        // NullPointerException here, so mOrders is never null.
        mOrders = new ArrayList(orders);
    }
    
    public boolean isDegradedMode() {
        return mDegradedMode;
    }
    
    public List getOrders() {
        // Only the list is read-only; the order objects inside it are shared, not copied.
        return Collections.unmodifiableList(mOrders);
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // 1231 and 1237 match Boolean.hashCode; for true with no orders, 31*1+1231 = 1262, then
        // 31*1262+1 = 39123.
        result = PRIME * result + (mDegradedMode ? 1231 : 1237);
        result = PRIME * result + ((mOrders == null) ? 0 : mOrders.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals this class, which keeps
        // equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        final WorklistQueryResult other = (WorklistQueryResult) obj;
        if (mDegradedMode != other.mDegradedMode)
            return false;
        if (mOrders == null) {
            if (other.mOrders != null)
                return false;
        } else if (!mOrders.equals(other.mOrders))
            return false;
        return true;
    }
}
