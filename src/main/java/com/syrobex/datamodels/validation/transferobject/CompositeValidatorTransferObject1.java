/*
 * Copies a composite validator's child validators into a plain list and rebuilds a new
 * CompositeValidator from that list in readResolve. The no-argument constructor leaves the list
 * empty.
 */
package com.syrobex.datamodels.validation.transferobject;

import com.syrobex.datamodels.validation.CompositeValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeValidatorTransferObject1 {

    private List mValidators = Collections.EMPTY_LIST;

    public CompositeValidatorTransferObject1() {
    }

    public CompositeValidatorTransferObject1(final CompositeValidator iValidator) {
        mValidators = new ArrayList(iValidator.getValidators());
    }

    public CompositeValidator readResolve() {
        return new CompositeValidator(mValidators);
    }
}
