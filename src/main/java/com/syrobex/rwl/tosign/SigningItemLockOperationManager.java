/*
 * Tracks which signing items this client holds signature locks on, going through
 * SigningServicesOperation. Starting a signature on an item it does not yet hold first cancels
 * every lock it holds. As a result, at most one lock is normally held, apart from any whose cancel
 * failed. Those stay tracked and are tried again on the next cancel.
 */
package com.syrobex.rwl.tosign;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Iterator;
import java.util.Set;

public class SigningItemLockOperationManager
    implements SigningItemLockOperation {

    private final SigningServicesOperation mSigningServicesOperation;

    /**
     * Holds the SigningItemId values that are believed to be locked, including those whose cancel
     * returned false.
     */
    private final Set mLockedItemIds;

    public SigningItemLockOperationManager(SigningServicesOperation signingServicesOperation) {
        Preconditions.checkNotNull(signingServicesOperation);
        this.mSigningServicesOperation = signingServicesOperation;
        this.mLockedItemIds = Sets.newHashSet();
    }

    @Override
    public void tryToStartSignature(SigningItemId signingItemId) throws ServiceException {
        Preconditions.checkNotNull(signingItemId);

        // An item that is already held needs no service call, and its lock is kept.
        if (mLockedItemIds.contains(signingItemId)) {
            return;
        }

        tryToCancelAllSignatureLocks();

        // The id is recorded only after startSignature returns; if it throws ServiceException the
        // set keeps no entry for it, while the earlier cancels stay in effect.
        mSigningServicesOperation.startSignature(signingItemId);
        mLockedItemIds.add(signingItemId);
    }

    @Override
    public void tryToCancelAllSignatureLocks() {
        // Failed cancels are put back into the set, e.g. if {A, B} are held and cancelling B
        // returns false, the set becomes {B}.
        Set cancelFailures = Sets.newHashSet();

        for (Iterator iter = mLockedItemIds.iterator(); iter.hasNext();) {
            SigningItemId id = (SigningItemId)iter.next();
            boolean isSuccessful = mSigningServicesOperation.cancelSignature(id);

            if (isSuccessful == false) {
                cancelFailures.add(id);
            }
        }
        mLockedItemIds.clear();
        mLockedItemIds.addAll(cancelFailures);
    }

    @Override
    public void setSignatureUnlocked(SigningItemId signingItemId) {
        // Drops the id from the set without calling the service.
        mLockedItemIds.remove(signingItemId);
    }

    public Set getLockedItemIds() {
        // Returns a copy, so callers cannot change the tracked set.
        return Sets.newHashSet(mLockedItemIds);
    }
}
