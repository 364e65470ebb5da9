/*
 * Status codes whose code string and toString are both the constant name, for example "OK".
 */
package com.syrobex.viewer.dicomscp;

public enum DicomServiceStatusCode {
    OK,
    ERROR,
    UNKNOWN;

    public String getCode() {
        return name();
    }

    @Override
    public String toString() {
        return name();
    }

}
