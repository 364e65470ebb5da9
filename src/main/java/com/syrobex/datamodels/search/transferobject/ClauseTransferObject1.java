/*
 * Holds the terms of a Clause as a list, and readResolve builds a new Clause from that list.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Clause;

import java.util.ArrayList;
import java.util.List;

public class ClauseTransferObject1
{
    private List mTermList;


    public ClauseTransferObject1()
    {
        // Starts empty rather than null, so readResolve on a fresh instance builds a Clause with
        // no terms.
        mTermList = new ArrayList();
    }

    public ClauseTransferObject1( Clause pClause )
    {
        mTermList = new ArrayList( pClause.getTermList() );
    }

    public Clause readResolve()
    {
        return new Clause( mTermList );
    }
}
