/*
 * Checked exception that carries only a message string, with no cause or extra state.
 */
package com.syrobex.datamodels.dicom;

public class CorruptedSeriesDetailMap extends Exception {
    private static final long serialVersionUID = 2585571093423715794L;

    public CorruptedSeriesDetailMap(String message) {
        super(message);
    }
}
