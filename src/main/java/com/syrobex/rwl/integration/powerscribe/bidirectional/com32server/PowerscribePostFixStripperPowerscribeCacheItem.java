/*
 * Immutable value holding a report id and two accession numbers. Equality and hashCode use only
 * the report id and mPowerscribeAccessionNumber, so two items that differ only in
 * mIvAccessionNumber are equal and collide as keys in hash-based collections.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional.com32server;

public class PowerscribePostFixStripperPowerscribeCacheItem {
    public final int mMroId;
    public final String mPowerscribeAccessionNumber;
    /**
     * Left out of equals and hashCode.
     */
    public final String mIvAccessionNumber;

    public PowerscribePostFixStripperPowerscribeCacheItem(int iMroId, String iPsAccessionNumber,
            String iIvAccessionNumber) {
        mMroId = iMroId;
        mPowerscribeAccessionNumber = iPsAccessionNumber;
        mIvAccessionNumber = iIvAccessionNumber;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + mMroId;
        // A null accession number hashes as 0, which agrees with equals treating two nulls as
        // equal.
        result = prime * result + ((mPowerscribeAccessionNumber == null) ? 0 : mPowerscribeAccessionNumber.hashCode());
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
        // Exact class comparison, so an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PowerscribePostFixStripperPowerscribeCacheItem other = (PowerscribePostFixStripperPowerscribeCacheItem) obj;
        if (mMroId != other.mMroId) {
            return false;
        }
        if (mPowerscribeAccessionNumber == null) {
            if (other.mPowerscribeAccessionNumber != null) {
                return false;
            }
        } else if (!mPowerscribeAccessionNumber.equals(other.mPowerscribeAccessionNumber)) {
            return false;
        }
        return true;
    }
}
