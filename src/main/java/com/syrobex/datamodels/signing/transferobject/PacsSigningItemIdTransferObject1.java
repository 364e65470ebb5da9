/*
 * Flattens a PacsSigningItemId into a scope and an identifier list, and rebuilds one from them in
 * readResolve. The no-arg constructor leaves both fields null until something fills them.
 */
package com.syrobex.datamodels.signing.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.signing.PacsSigningItemId;

import java.util.List;

public class PacsSigningItemIdTransferObject1
{
    private String mScope;
    private List mIdentifier;
    
    public PacsSigningItemIdTransferObject1()
    {
        
    }

    public PacsSigningItemIdTransferObject1(PacsSigningItemId patientId)
    {
        mScope = patientId.getScope();
        // Guava builds a new ArrayList here, so this object holds its own list.
        mIdentifier = Lists.newArrayList(patientId.getIdentifier());
    }
    
    public PacsSigningItemId readResolve()
    {
        return new PacsSigningItemId(mScope, mIdentifier);
    }

}
