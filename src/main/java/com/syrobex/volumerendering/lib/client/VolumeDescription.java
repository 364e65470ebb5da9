package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * The geometry of a loaded volume: the direction of its rows, columns and slices, and the number
 * of samples along each.
 */
public interface VolumeDescription {

    Coordinate4D getRowVector();

    Coordinate4D getColumnVector();

    Coordinate4D getSliceVector();

    /**
     * Each count is the number of samples along the vector of the same name.
     */
    int getRowSamples();

    int getColumnSamples();

    int getSliceSamples();
}
