/*
 * Stores a Term as attribute, operator name and value, and readResolve rebuilds it by resolving
 * the name back to an Operator.
 */
package com.syrobex.datamodels.search.transferobject;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

public class TermTransferObject1
{
    private String mAttribute;
    private String mOperatorName;
    private String mValue;
    
    public TermTransferObject1()
    {
        mAttribute = "";
        mOperatorName = "True";
        mValue = "";
    }
    
    public TermTransferObject1( Term pTerm )
    {
        mAttribute = pTerm.getAttribute();
        // The operator is kept only as its toString text, which readResolve must map back through
        // Operator.fromString.
        mOperatorName = pTerm.getOperator().toString();
        mValue = pTerm.getValue();
    }
    
    public Term readResolve()
    {
        // When fromString yields null for the stored name, createNoLogicOperator makes an operator
        // from the name itself, so an unknown name still gives a Term instead of failing.
        Operator operator = Operator.fromString( getOperatorName() );
        if( operator == null )
        {
            operator = Operator.createNoLogicOperator( getOperatorName() );
        }

        return new Term( mAttribute, operator, mValue );
    }

    public String getOperatorName()
    {
        return mOperatorName;
    }
}
