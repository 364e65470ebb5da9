/*
 * Immutable value for one group. The leading order must be non-null and must not be among the
 * linked orders, and the linked set is copied into an ImmutableSet, so later changes to the
 * caller's set have no effect and null elements are rejected. Elements are untyped: the linker
 * stores order ids in some groups and worklist orders in others.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Holds a set of linked orders and the corresponding leading order.
 */
public class LinkedOrders {

    private final ImmutableSet mLinkedOrders;
    private final Object mLeadingOrder;

    /**
     * A group of the leading order alone; getAllOrders() then has exactly one element.
     */
    public LinkedOrders(Object leadingOrder) {
        this(leadingOrder, Sets.newHashSet());
    }

    public LinkedOrders(Object leadingOrder, Set linkedOrders) {
        Preconditions.checkNotNull(leadingOrder, "Leading order cannot be null !");
        // The leading order is checked against the caller's set before copying; duplicates in that
        // set collapse in the copy.
        Preconditions.checkArgument(!linkedOrders.contains(leadingOrder),
                                    "Linked orders should not contain leading order.");

        mLeadingOrder = leadingOrder;
        mLinkedOrders = ImmutableSet.copyOf(linkedOrders);
    }

    public Object getLeadingOrder() {
        return mLeadingOrder;
    }

    public ImmutableSet getLinkedOrders() {
        return mLinkedOrders;
    }

    /**
     * The leading order comes first, then the linked orders in set order, so the list is never
     * empty.
     */
    public ImmutableList getAllOrders() {
        ImmutableList.Builder builder = ImmutableList.builder();
        builder.add(mLeadingOrder);
        builder.addAll(mLinkedOrders);
        return builder.build();
    }

    public String toString() {
        ImmutableSet linkedOrders;
        String linked;

        linkedOrders = getLinkedOrders();
        linked = linkedOrders.isEmpty() ? "none" : linkedOrders.toString();
        return "LinkedOrders[ Leading=" + getLeadingOrder() + ", Linked=" + linked + " ]";
    }

    /**
     * Uses the same two fields as equals, so equal groups hash alike.
     */
    public int hashCode() {
        int result = 31 * 1 + (mLeadingOrder == null ? 0 : mLeadingOrder.hashCode());
        result = 31 * result + (mLinkedOrders == null ? 0 : mLinkedOrders.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // LinkedOrders.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        LinkedOrders other = (LinkedOrders)obj;
        if (this.mLeadingOrder == null) {
            if (other.mLeadingOrder != null) {
                return false;
            }
        } else if (!this.mLeadingOrder.equals(other.mLeadingOrder)) {
            return false;
        }
        if (this.mLinkedOrders == null) {
            if (other.mLinkedOrders != null) {
                return false;
            }
        } else if (!this.mLinkedOrders.equals(other.mLinkedOrders)) {
            return false;
        }
        return true;
    }
}
