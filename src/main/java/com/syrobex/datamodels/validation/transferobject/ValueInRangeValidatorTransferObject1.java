/*
 * Stores a range validator's first and last bounds and its string-acceptance flag as primitives,
 * and rebuilds an equivalent ValueInRangeValidator in readResolve.
 */
package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.ValueInRangeValidator;

public class ValueInRangeValidatorTransferObject1 {

    private int mFirst = 0;
    private int mLast = 0;
    private boolean mConvertStrings = true;
    
    public ValueInRangeValidatorTransferObject1() {
    }

    public ValueInRangeValidatorTransferObject1(final ValueInRangeValidator iValidator) {
        mFirst = iValidator.getFirst();
        mLast = iValidator.getLast();
        mConvertStrings = iValidator.acceptsStrings();
    }
    
    public ValueInRangeValidator readResolve() {
        // The bounds are boxed back to Integer for the constructor, so an unfilled instance yields
        // a range of 0 to 0 that accepts strings.
        return new ValueInRangeValidator(new Integer(mFirst), new Integer(mLast), mConvertStrings);
    }
}
