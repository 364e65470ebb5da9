/*
 * Checked exception that holds the accession number of an order that could not be found, next to
 * the usual message and optional cause, so handlers can name the order.
 */
package com.syrobex.rwl.util;

public class OrderNotFoundException extends Exception {

    private final String mAccessionNumber;

    public OrderNotFoundException(final String accessionNumber, final String message) {
        super(message);
        mAccessionNumber = accessionNumber;
    }

    public OrderNotFoundException(final String accessionNumber, final String message, final Exception cause) {
        super(message, cause);
        mAccessionNumber = accessionNumber;
    }

    public String getAccessionNumber() {
        return mAccessionNumber;
    }
}
