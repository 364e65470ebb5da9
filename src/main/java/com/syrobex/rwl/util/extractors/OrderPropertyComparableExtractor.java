/*
 * Reads one order property, chosen at construction, and returns it as a Comparable.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistOrder.OrderProperty;

public class OrderPropertyComparableExtractor implements WorklistOrderComparableExtractor {

    private final ModelProperty mModelProperty;

    public OrderPropertyComparableExtractor(OrderProperty modelProperty) {
        mModelProperty = modelProperty;
        // The check runs once, at construction, on the property's declared value class. A
        // non-Comparable property is rejected with IllegalArgumentException before any order is
        // read, which is what the cast in extractValue depends on.
        if (!Comparable.class.isAssignableFrom(mModelProperty.getValueClass())) {
            throw new IllegalArgumentException("Model property " + modelProperty.getName() + " of type "
                    + modelProperty.getValueClass() + " must be Comparable to use this extractor");
        }
    }

    @Override
    public Comparable extractValue(WorklistOrder order) {
        return (Comparable)order.getProperty(mModelProperty);
    }

}
