/*
 * Holds a signing item's id and its worklist orders, taken from a SigningItem, and builds a new
 * SigningItem from them in readResolve.
 */
package com.syrobex.datamodels.signing.transferobject;

import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;

import java.util.List;

public class SigningItemTransferObject1
{
    private SigningItemId mItemId;
    private List mAssociatedOrders;
    
    public SigningItemTransferObject1()
    {
        
    }

    public SigningItemTransferObject1(SigningItem item)
    {
        mItemId = item.getItemId();
        // The orders list is stored as returned, not copied here.
        mAssociatedOrders = item.getWorklistOrders();
    }
    
    public SigningItem readResolve()
    {
        return new SigningItem(mItemId, mAssociatedOrders);
    }

}
