/*
 * Copies a ValueInListValidator's accepted values into a plain list and rebuilds a new validator
 * from that list in readResolve. The no-argument constructor leaves the list empty.
 */
package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.ValueInListValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValueInListValidatorTransferObject1 {

    private List mValues = Collections.EMPTY_LIST;

    public ValueInListValidatorTransferObject1() {
    }

    public ValueInListValidatorTransferObject1(final ValueInListValidator iValidator) {
        mValues = new ArrayList(iValidator.getValidValues());
    }

    public ValueInListValidator readResolve() {
        return new ValueInListValidator(mValues);
    }
}
