package com.syrobex.datamodels.reportworkflow.portal;

import java.io.Serializable;

/**
 * An event on an order, as the portal receives it; the order is named by its accession number.
 */
public class OrderEvent implements Serializable {
    /**
     * The class declares no serialVersionUID, so renaming this field changes its serialized form.
     */
    private String mAccessionNumber;

    public String getAccessionNumber() {
        return mAccessionNumber;
    }
}
