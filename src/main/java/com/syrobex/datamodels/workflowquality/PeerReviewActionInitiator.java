package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A enumeration class for the initiator of an action.
 */
public class PeerReviewActionInitiator implements Serializable, Comparable {
    private static final long serialVersionUID = -6228640880234063642L;
    /**
     * This must stay declared before RADIOLOGIST and MANAGER. Static fields initialize in textual
     * order, and the constructor would otherwise see null.
     */
    private static final AtomicInteger NEXT_ORDINAL = new AtomicInteger(0);
    /**
     * Ordinals follow creation order, so RADIOLOGIST is 0, MANAGER is 1, and every later instance
     * takes the next number.
     */
    public static final PeerReviewActionInitiator RADIOLOGIST = new PeerReviewActionInitiator("radiologist", true);
    public static final PeerReviewActionInitiator MANAGER = new PeerReviewActionInitiator("manager", true);
    
    private final int mOrdinal;
    private final String mInitiator;
    private final boolean mIsKnown;
    
    public PeerReviewActionInitiator(String name, boolean knownInitiator) {
        mOrdinal = NEXT_ORDINAL.getAndIncrement();
        mInitiator = name;
        mIsKnown = knownInitiator;
    }

    /**
     * Compares this object with the specified object for order. Returns a negative integer, zero,
     * or a positive integer as this object is less than, equal to, or greater than the specified object.
     * 
     * @param that - Another action initiator.
     * @return 0 if they are the same, otherwise a negative or positive integer if they are smaller or
     * larger respectively.
     */
    public int compareTo(PeerReviewActionInitiator that) {
        // Orders by creation sequence, not by name.
        return mOrdinal - that.mOrdinal;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public boolean isKnown() {
        return mIsKnown;
    }

    public String getName() {
        return mInitiator;
    }

    /**
     * Converts a String name of a initiator to an instance of PeerReviewActionInitiator.
     * @param initiator - An instance of the String name of a initiator.
     * @return An instance of PeerReviewActionInitiator.
     */
    public static PeerReviewActionInitiator getInitiator(String initiator) {
        // Known names return the shared constants. Any other name, null included, yields a new
        // unknown instance with a fresh ordinal.
        if (RADIOLOGIST.mInitiator.equals(initiator)) {
            return RADIOLOGIST;
        } else if (MANAGER.mInitiator.equals(initiator)) {
            return MANAGER;
        }
        return new PeerReviewActionInitiator(initiator, false);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeerReviewActionInitiator)) {
            return false;
        }
        PeerReviewActionInitiator that = (PeerReviewActionInitiator) other;
        // Ordinal is left out, so two unknown instances with the same name are equal even though
        // they were created separately.
        return mIsKnown == that.mIsKnown
                && (mInitiator == null ? that.mInitiator == null : mInitiator.equals(that.mInitiator));
    }

    @Override
    public int hashCode() {
        return 31 * (mInitiator == null ? 0 : mInitiator.hashCode()) + (mIsKnown ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PeerReviewActionInitiator [mInitiator=" + mInitiator + "]";
    }

    @Override
    public int compareTo(Object other) {
        // An argument that is not an initiator throws ClassCastException.
        return compareTo((PeerReviewActionInitiator) other);
    }
}
