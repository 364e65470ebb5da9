package com.syrobex.datamodels.user;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State for a user: normal, pending or locked
 */
public class State implements Serializable, Comparable {

    /**
     * Ordinal order follows creation: NORMAL is 0, PENDING is 1, LOCKED is 2, then each unknown
     * state takes the next number.
     */
    private static final long            serialVersionUID = -2229259296053023729L;

    private static final AtomicInteger   NEXT_ORDINAL     = new AtomicInteger( 0 );

    /** Normal user state (i.e. ready to use) */
    public static State                  NORMAL           = new State( "normal", true );

    /** Pending user state */
    public static State                  PENDING          = new State( "pending", true );

    /** Locked user state */
    public static State                  LOCKED           = new State( "locked", true );

    /**
     * Taken from the shared counter at construction, so the same name looked up twice yields two
     * ordinals, but the two State objects are still equal by name.
     */
    private final int                    mOrdinal = NEXT_ORDINAL.getAndIncrement();
    private final boolean                mIsKnown;
    private final String                 mName;

    private State( final String name, final boolean known ) {
        mName = name;
        mIsKnown = known;
    }

    /**
     * @return true if known (i.e. if pre-registered user state)
     */
    public boolean isKnown() {
        return mIsKnown;
    }

    /**
     * Get state name
     * @return state name (in English)
     */
    public String getName() {
        return mName;
    }

    public int compareTo( final State that ) {
        // Sorts by creation order, not by name. The difference cannot overflow because ordinals
        // are non-negative and increasing.
        return this.mOrdinal - that.mOrdinal;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    /**
     * Get the {@link State} corresponding to the given string;
     * may be pre-registered or not; cannot be null
     */
    public static State getState( final String name ) {
        // The constant is the receiver, so a null name gives a new unknown State instead of an
        // exception.
        if( NORMAL.mName.equals( name ) ) {
            return NORMAL;
        }
        if( PENDING.mName.equals( name ) ) {
            return PENDING;
        }
        if( LOCKED.mName.equals( name ) ) {
            return LOCKED;
        }
        // Never interned. Callers comparing unknown states get value semantics, because equals
        // checks the ordinal only for known states.
        return new State( name, false );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( mIsKnown ? 1231 : 1237 );
        result = prime * result + ( ( mName == null ) ? 0 : mName.hashCode() );
        result = prime * result + ( mIsKnown ? mOrdinal : 0 );
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        if( !( obj instanceof State ) ) {
            return false;
        }
        final State other = (State)obj;
        if( mIsKnown != other.mIsKnown ) {
            return false;
        }
        if( mName == null ) {
            if( other.mName != null ) {
                return false;
            }
        }
        else if( !mName.equals( other.mName ) ) {
            return false;
        }
        // Known states must share an ordinal; unknown states are compared by name only.
        if( mIsKnown && mOrdinal != other.mOrdinal ) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( final Object that ) {
        // Raw Comparable bridge. A foreign type throws ClassCastException.
        return compareTo( (State) that );
    }
}
