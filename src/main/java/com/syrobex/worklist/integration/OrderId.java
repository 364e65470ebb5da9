package com.syrobex.worklist.integration;

/**
 *
 * Represents the unique ID of an order(result). This requires that clients
 * implement the hashCode and equals methods such that they uniquely identify the order.
 */
public interface OrderId {
    /**
     * Used as a map key across managers, so equals and hashCode must be consistent and stable.
     */
    String getPatientId();
    String getAccessionNumber();

    boolean equals(Object obj);
    int hashCode();
}
