/*
 * Selects Term objects whose attribute equals a fixed model property's name and whose operator
 * equals a fixed operator, as a Commons Collections Predicate. Both values are set once in the
 * constructor and never change. evaluate casts its argument to Term, so any other object type
 * fails with ClassCastException.
 */
package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.ModelProperty;

import org.apache.commons.collections.Predicate;

/**
 * 
 *  Predicate that matches a term by its attribute and operator value pair
 */
public class WorklistSearchUtilitiesModelPropertyPredicate implements Predicate{
    
    private final ModelProperty mModelProperty; 
    private final Operator mOperator;
    
    public WorklistSearchUtilitiesModelPropertyPredicate(ModelProperty modelProperty, Operator operator) {
        mModelProperty = modelProperty;
        mOperator = operator;
    }
    
    public Operator getOperator() {
        return mOperator;
    }
    
    public String getAttribute() {
        return mModelProperty.getName();
    }
    
    @Override
    public String toString() {
        return mModelProperty.getName() + ", " + mOperator.getName();
    }
    
    /**
     * @see org.apache.commons.collections.Predicate#evaluate(java.lang.Object)
     */
    @Override
    public boolean evaluate(Object object) {
        // The property's name is the receiver of equals, so a term with a null attribute simply
        // fails the check. A property whose getName() returns null would throw instead.
        Term term = (Term) object;
        if(!this.getAttribute().equals(term.getAttribute())) {
            return false;
        }
        
        // A term passes only when both the attribute check and this operator check succeed.
        if(!this.getOperator().equals(term.getOperator())) {
            return false;
        }

        return true;
    }

}
