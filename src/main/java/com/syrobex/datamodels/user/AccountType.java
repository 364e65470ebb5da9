package com.syrobex.datamodels.user;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ordered by creation through a shared counter, so LOCAL is 0, LDAP is 1, and every type built by
 * getAccountType takes the next number.
 */
public class AccountType implements Serializable, Comparable {

    private static final long            serialVersionUID = 7474067773163153815L;

    private static final AtomicInteger   NEXT_ORDINAL     = new AtomicInteger( 0 );

    /** local account type */
    public static AccountType            LOCAL            = new AccountType( "local", true );

    /** ldap account type */
    public static AccountType            LDAP             = new AccountType( "ldap", true );

    /**
     * Assigned before the constructor body runs. Two lookups of the same unknown name get
     * different ordinals, but are still equal to each other by name.
     */
    private final int                    mOrdinal = NEXT_ORDINAL.getAndIncrement();
    private final String                 mAccountName;
    private final boolean                mIsKnown;

    private AccountType( final String name, final boolean known ) {
        mAccountName = name;
        mIsKnown = known;
    }

    public int compareTo( final AccountType at ) {
        // Subtraction cannot overflow here, because ordinals start at 0 and grow by one per
        // instance.
        return mOrdinal - at.mOrdinal;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    /**
     * @return true if pre-registered account (known to the server)
     */
    public boolean isKnown() {
        return mIsKnown;
    }

    /**
     * Get the account type name
     * <p>
     */
    public String getName() {
        return mAccountName;
    }

    /**
     * Get the {@link AccountType} corresponding to the given string;
     * may be pre-registered (know to server) or not; cannot be null
     */
    public static AccountType getAccountType( final String name ) {
        // Comparing from the constant's side means a null name falls through to a new unknown type
        // rather than throwing.
        if( LOCAL.mAccountName.equals( name ) ) {
            return LOCAL;
        }
        if( LDAP.mAccountName.equals( name ) ) {
            return LDAP;
        }
        // Built fresh on each call and never cached, so unknown types are compared by value and
        // not by identity.
        return new AccountType( name, false );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( mAccountName == null ) ? 0 : mAccountName.hashCode() );
        result = prime * result + ( mIsKnown ? 1231 : 1237 );
        // The ordinal is part of the hash only for known types, matching equals, so equal unknown
        // names hash together.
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
        if( !( obj instanceof AccountType ) ) {
            return false;
        }
        final AccountType other = (AccountType)obj;
        if( mAccountName == null ) {
            if( other.mAccountName != null ) {
                return false;
            }
        }
        else if( !mAccountName.equals( other.mAccountName ) ) {
            return false;
        }
        if( mIsKnown != other.mIsKnown ) {
            return false;
        }
        // Known types must share an ordinal; unknown types are compared by name only.
        if( mIsKnown && mOrdinal != other.mOrdinal ) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo( final Object that ) {
        // Raw Comparable bridge. A non-AccountType argument throws ClassCastException, and null
        // throws NullPointerException.
        return compareTo( (AccountType) that );
    }
}
