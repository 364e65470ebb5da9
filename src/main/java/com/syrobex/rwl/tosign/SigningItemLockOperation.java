/*
 * Lock handling for signing items: start a signature on an item, cancel every lock held, or drop
 * an item that is already unlocked.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

public interface SigningItemLockOperation {

    void tryToStartSignature(SigningItemId signingItemId)
        throws ServiceException;

    void tryToCancelAllSignatureLocks();

    void setSignatureUnlocked(SigningItemId signingItemId);
}
