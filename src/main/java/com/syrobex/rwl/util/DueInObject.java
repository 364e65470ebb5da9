/*
 * Wraps a signed time left until an item is due, in milliseconds, and a due state computed once at
 * construction from that time and an almost-overdue threshold in minutes. Ordering, equality and
 * hashing use only the time, so equal times with different states count as equal.
 */
package com.syrobex.rwl.util;

import org.apache.commons.lang.time.DurationFormatUtils;

public class DueInObject implements Comparable {

    /**
     * Long.MAX_VALUE sorts this entry after every other due time in ascending order, and its
     * UNAVAILABLE state is one computeState never returns.
     */
    public static DueInObject UNKNOWN_DUE_DATE = new DueInObject(DueInState.UNAVAILABLE, Long.MAX_VALUE);

    public DueInObject(long turnaroundTimeInMilliseconds, long almostOverdueThresholdInMinutes) {
        this(computeState(turnaroundTimeInMilliseconds, almostOverdueThresholdInMinutes), turnaroundTimeInMilliseconds);
    }

    private final DueInState mState;
    private final long mTurnaroundTimeInMilliseconds;

    private DueInObject(final DueInState state, final long turnaroundTimeInMilliseconds) {
        mTurnaroundTimeInMilliseconds = turnaroundTimeInMilliseconds;
        mState = state;
    }

    public boolean isOverdue() {
        return DueInState.OVERDUE.equals(mState);
    }

    public boolean isAlmostOverdue() {
        return DueInState.ALMOST_OVERDUE.equals(mState);
    }

    public boolean isUnderdue() {
        return DueInState.UNDERDUE.equals(mState);
    }

    public long getDueInTime() {
        return mTurnaroundTimeInMilliseconds;
    }

    /**
     * Uses relational comparisons instead of subtraction; subtracting longs and casting to int
     * could overflow, for instance against Long.MAX_VALUE.
     */
    public int compareTo(DueInObject dueInObject) {
        if (mTurnaroundTimeInMilliseconds < dueInObject.mTurnaroundTimeInMilliseconds) {
            return -1;
        } else if (mTurnaroundTimeInMilliseconds > dueInObject.mTurnaroundTimeInMilliseconds) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(Object obj) {
        return compareTo((DueInObject) obj);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low 32 bits of the time together, so equal times give equal hashes,
        // as equals requires.
        result = prime * result + (int) (mTurnaroundTimeInMilliseconds ^ (mTurnaroundTimeInMilliseconds >>> 32));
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
        DueInObject other = (DueInObject)obj;
        if (mTurnaroundTimeInMilliseconds != other.mTurnaroundTimeInMilliseconds) {
            return false;
        }
        return true;
    }

    private static DueInState computeState(long turnaroundTimeInMilliseconds, long almostOverdueThresholdInMinutes) {
        // With minutes as the only unit in the pattern, the whole duration is given in truncated
        // minutes: 90,000 ms gives 1, which is ALMOST_OVERDUE with threshold 5, while 600,000 ms
        // gives 10 and so UNDERDUE. A negative time is OVERDUE whatever the threshold, because
        // that test runs first.
        String maturatedMinutesInString = DurationFormatUtils.formatDuration(turnaroundTimeInMilliseconds, "m");
        int maturatedMinutes = Integer.parseInt(maturatedMinutesInString); // never throw number
                                                                           // format exception
        if (turnaroundTimeInMilliseconds < 0L) {
            return DueInState.OVERDUE;
        } else if (maturatedMinutes <= almostOverdueThresholdInMinutes) {
            return DueInState.ALMOST_OVERDUE;
        } else {
            return DueInState.UNDERDUE;
        }
    }

    public enum DueInState {
        UNDERDUE, ALMOST_OVERDUE, OVERDUE, UNAVAILABLE
    }

}
