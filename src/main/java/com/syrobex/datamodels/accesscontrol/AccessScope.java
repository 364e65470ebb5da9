package com.syrobex.datamodels.accesscontrol;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AccessScope implements Serializable, Comparable<AccessScope> {

    private static final long serialVersionUID = 2377723704442066137L;

    /**
     * Hands out ordinals in the order constants are created, so declaration order sets priority.
     * Unknown scopes made later get ever-growing ordinals.
     */
    private static final AtomicInteger NEXT_ORDINAL = new AtomicInteger(0);

    /**
     * Reordering or inserting constants here changes their ordinals, and so changes compareTo
     * results and hash codes.
     */
    public static final AccessScope RIS_ACCESS_GROUP = new AccessScope("RAG", false, true, "RIS_ACCESS_GROUP");
    public static final AccessScope MANUAL_GRANT = new AccessScope("MG", false, true, "MANUAL_GRANT");
    public static final AccessScope ORGANIZATION = new AccessScope("ORG", true, true, "ORGANIZATION");
    public static final AccessScope NOT_IN_CLINICAL_TRIAL = new AccessScope("NCT", true, true, "NOT_IN_CLINICAL_TRIAL");
    public static final AccessScope SELF_SERVE = new AccessScope("SS", false, true, "SELF_SERVE");

    public static final String UNKNOWN_ACCESS_SCOPE_NAME = "UNKNOWN_ACCESS_SCOPE";

    /**
     * Keyed by dbValue. Only scopes registered here are known to fromDbValue, fromHessianValue and
     * getValues().
     */
    private static final Map mAccessScopeMap = new HashMap();

    /*
     * When you add a new access scope constant you should add it here as well
     */
    static {
        mAccessScopeMap.put(RIS_ACCESS_GROUP.getDbValue(), RIS_ACCESS_GROUP);
        mAccessScopeMap.put(MANUAL_GRANT.getDbValue(), MANUAL_GRANT);
        mAccessScopeMap.put(ORGANIZATION.getDbValue(), ORGANIZATION);
        mAccessScopeMap.put(NOT_IN_CLINICAL_TRIAL.getDbValue(), NOT_IN_CLINICAL_TRIAL);
        mAccessScopeMap.put(SELF_SERVE.getDbValue(), SELF_SERVE);
    }

    private final boolean mIsKnown;
    private final boolean mIsOrgBased;
    private final String mdbValue;
    private final String mHessianValue;
    /**
     * The ordinal is assigned before the constructor body runs, as each instance is created,
     * including the unknown scopes made on lookup.
     */
    private final int mOrdinal = NEXT_ORDINAL.getAndIncrement();

    /**
     * mdbValue and hessianValue are represented separately.
     * 
     * @param mdbValue
     * @param isOrgBased
     * @param isKnown
     * @param hessianValue
     */
    private AccessScope(String mdbValue, boolean isOrgBased, boolean isKnown, String hessianValue) {
        this.mdbValue = mdbValue;
        this.mIsOrgBased = isOrgBased;
        this.mIsKnown = isKnown;
        this.mHessianValue = hessianValue;
    }

    public String getDbValue() {
        return mdbValue;
    }

    /**
     * @return The Hessian Value
     */
    public String getHessianValue() {
        return mHessianValue;
    }

    /**
     * @return true if this scope is organization based
     */
    public boolean isOrgBased() {
        return mIsOrgBased;
    }

    /**
     * @return true if this access scope is a known scope
     */
    public boolean isKnown() {
        return mIsKnown;
    }

    public boolean isUnknown() {
        return mIsKnown == false;
    }

    /**
     * Used to compare priorities of an access scope based on the creation ordinal
     * 
     * @param o
     * @return 0 if equal, negative if less priority, positive if higher priority
     */
    public int compareTo(AccessScope o) {
        // Subtracting is safe here because ordinals are non-negative and count up from zero. For
        // example, ORGANIZATION (2) minus MANUAL_GRANT (1) gives 1.
        return this.mOrdinal - o.mOrdinal;
    }

    /**
     * @param dbValue
     * @return Access Scope based on the Db Value return by AccessScope.getDbValue(). Will never return null. Will always return an AccessScope.
     * @throws NullPointerException
     *             if the dbValue is null
     */
    public static AccessScope fromDbValue(String dbValue) {
        if (dbValue == null) {
            throw new NullPointerException("dbValue can not be null");
        }
        AccessScope result = (AccessScope) mAccessScopeMap.get(dbValue);

        // A new instance is made on each miss, with a new ordinal. Two lookups of the same unknown
        // value are still equal, because equals() compares ordinals only for known scopes.
        if (result == null) {
            result = new AccessScope(dbValue, false, false, UNKNOWN_ACCESS_SCOPE_NAME);
        }

        return result;
    }

    /**
     * @param hessianValue
     * @return Access Scope based on the Hessian Value return by AccessScope.getHessianValue(). Will never return null. Will always return an AccessScope.
     * @throws NullPointerException
     *             if the hessianValue is null
     */
    public static AccessScope fromHessianValue(String hessianValue) {
        if (hessianValue == null) {
            throw new NullPointerException("hessianValue can not be null");
        }
        AccessScope result = null;
        // Linear scan over the known scopes. The first scope with a matching Hessian value wins.
        for (Object o : mAccessScopeMap.values()) {
            AccessScope current = (AccessScope) o;
            if (current.getHessianValue().equals(hessianValue)) {
                result = current;
                break;
            }
        }

        if (result == null) {
            // Unlike fromDbValue, the unknown name goes into dbValue here and the raw input goes
            // into the Hessian value.
            result = new AccessScope(UNKNOWN_ACCESS_SCOPE_NAME, false, false, hessianValue);
        }

        return result;
    }

    /**
     * @return an unmodifiable collection of the known values
     */
    public static Collection getValues() {
        return Collections.unmodifiableCollection(mAccessScopeMap.values());
    }
    
    public String dump() {
        return "AccessScope [ordinal=" + mOrdinal + ", mIsKnown=" + mIsKnown + ", mHessianValue=" + mHessianValue + ", mIsOrgBased=" + mIsOrgBased + ", mdbValue=" + mdbValue + "]";
    }
    
    public int getOrdinal() {
        return mOrdinal;
    }

    @Override
    public String toString() {
        return mHessianValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mHessianValue == null) ? 0 : mHessianValue.hashCode());
        result = prime * result + (mIsKnown ? 1231 : 1237);
        result = prime * result + (mIsOrgBased ? 1231 : 1237);
        // The ordinal is part of the hash and of equals() only for known scopes, so equal unknown
        // scopes hash together.
        result = prime * result + (mIsKnown ? mOrdinal : 0);
        result = prime * result + ((mdbValue == null) ? 0 : mdbValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AccessScope))
            return false;
        AccessScope other = (AccessScope) obj;
        if (mHessianValue == null) {
            if (other.mHessianValue != null)
                return false;
        } else if (!mHessianValue.equals(other.mHessianValue))
            return false;
        if (mIsKnown != other.mIsKnown)
            return false;
        if (mIsOrgBased != other.mIsOrgBased)
            return false;
        if (mIsKnown && mOrdinal != other.mOrdinal)
            return false;
        if (mdbValue == null) {
            if (other.mdbValue != null)
                return false;
        } else if (!mdbValue.equals(other.mdbValue))
            return false;
        return true;
    }
}
