/*
 * Holds the positions of the first and last slices of a volume as two Coordinate4D values fixed at
 * construction.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.lib.imaging.transform.Coordinate4D;

public class DicomVolumeBounds {

    private final Coordinate4D mFirstSlicePosition;
    private final Coordinate4D mLastSlicePosition;

    public DicomVolumeBounds(Coordinate4D firstSlicePosition, Coordinate4D lastSlicePosition) {
        super();
        mFirstSlicePosition = firstSlicePosition;
        mLastSlicePosition = lastSlicePosition;
    }

    /**
     * Each getter returns a new Coordinate4D built from the stored one, so every call yields a
     * distinct object.
     */
    public Coordinate4D getFirstSlicePosition() {
        return new Coordinate4D(mFirstSlicePosition);
    }

    public Coordinate4D getLastSlicePosition() {
        return new Coordinate4D(mLastSlicePosition);
    }

}
