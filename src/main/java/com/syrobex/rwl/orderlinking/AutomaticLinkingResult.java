/*
 * Holds the outcome of the automatic linking pass: either a final group of linked orders or a
 * candidate group plus predefined links for the user to choose from. The constructor allows
 * exactly one of the two kinds, so callers can branch on linkedOrdersFound() alone.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.collect.ImmutableList;

public class AutomaticLinkingResult {

    private final LinkedOrders mCandidateLinkedOrders;
    private final LinkedOrders mAutomaticallyLinkedOrders;
    private final ImmutableList mPredefinedLinkedOrders;

    /**
     * A LinkedOrders always has a non-null leading order, so even a group with only the leading
     * order, e.g. new LinkedOrders(id), counts as found here.
     */
    public static AutomaticLinkingResult createExistingLinkedOrdersResult(LinkedOrders linkedOrders) {
        return new AutomaticLinkingResult(linkedOrders, null, null);
    }

    /**
     * The predefined list is stored as given and is only meaningful alongside the candidate group.
     */
    public static AutomaticLinkingResult createCandidateOrdersResult(LinkedOrders candidateLinkedOrders,
                                                                     ImmutableList predefinedLinkedOrders) {
        return new AutomaticLinkingResult(null, candidateLinkedOrders, predefinedLinkedOrders);
    }

    private AutomaticLinkingResult(LinkedOrders automaticallyLinkedOrders) {
        this(automaticallyLinkedOrders, null, null);
    }

    private AutomaticLinkingResult(LinkedOrders automaticallyLinkedOrders, LinkedOrders candidateLinkedOrders,
            ImmutableList predefinedLinkedOrders) {
        mAutomaticallyLinkedOrders = automaticallyLinkedOrders;
        mCandidateLinkedOrders = candidateLinkedOrders;
        mPredefinedLinkedOrders = predefinedLinkedOrders;
        // Construction fails when both groups are null or empty, and also when both are present,
        // which keeps the two factory methods mutually exclusive.
        if (!linkedOrdersFound() && !candidateLinkedOrdersFound()) {
            throw new IllegalStateException("No result !");
        }
        if (linkedOrdersFound() && candidateLinkedOrdersFound()) {
            throw new IllegalStateException("Result should be only be of one type");
        }
    }

    public boolean linkedOrdersFound() {
        // getAllOrders() includes the leading order, so for a non-null group this check reduces to
        // non-null.
        return mAutomaticallyLinkedOrders != null && !mAutomaticallyLinkedOrders.getAllOrders().isEmpty();
    }

    public boolean candidateLinkedOrdersFound() {
        return mCandidateLinkedOrders != null && !mCandidateLinkedOrders.getAllOrders().isEmpty();
    }

    public LinkedOrders getAutomaticallyLinkedOrders() {
        return mAutomaticallyLinkedOrders;
    }

    public LinkedOrders getCandidateLinkedOrders() {
        return mCandidateLinkedOrders;
    }

    public ImmutableList getPredefinedLinkedOrders() {
        return mPredefinedLinkedOrders;
    }

}
