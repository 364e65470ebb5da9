/*
 * Pairs a SigningItemId with the orders associated with it and requires at least one order. The
 * constructor and getWorklistOrders copy the orders into new lists, so the stored list is separate
 * from the caller's.
 */
package com.syrobex.datamodels.signing;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class SigningItem {

    public final SigningItemId mSigningItemId;
    public final List mAssociatedOrders;

    public SigningItem(
            final SigningItemId signingItemId,
            final Collection associatedOrders
    ) {
        Preconditions.checkNotNull(signingItemId);
        Preconditions.checkNotNull(associatedOrders);
        // An empty collection throws IllegalArgumentException with this message, after the null
        // checks above have passed.
        Preconditions.checkArgument(!associatedOrders.isEmpty(), "Associated orders must contains at least 1 WorklistOrder");

        mSigningItemId = signingItemId;
        mAssociatedOrders = Lists.newArrayList(associatedOrders);
    }

    public SigningItemId getItemId() {
        return mSigningItemId;
    }

    public List getWorklistOrders() {
        return Lists.newArrayList(mAssociatedOrders);
    }

    @Override
    public String toString() {
        // Uses the id's toString, so a PacsSigningItemId with scope A and identifier 1 gives
        // SigningItem[(A) 1].
        return getClass().getSimpleName() + "[" + getItemId() + "]";
    }
}
