/*
 * Ties a Coordinate4D to the FrameOfReference it is expressed in. Both arguments must be non-null.
 * The coordinate is copied on construction and on each read, so the stored coordinate is never the
 * caller's object.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.FrameOfReference;

public class AbsoluteLocation {
    private final FrameOfReference mFrameOfReference;
    private final Coordinate4D mCoordinate4D;

    public AbsoluteLocation(FrameOfReference frameOfReference, Coordinate4D coordinate4D) {
        if (frameOfReference == null || coordinate4D == null) {
            throw new NullPointerException();
        }
        mFrameOfReference = frameOfReference;
        mCoordinate4D = new Coordinate4D(coordinate4D);
    }

    public Coordinate4D getCoordinate4D() {
        return new Coordinate4D(mCoordinate4D);
    }

    public FrameOfReference getFrameOfReference() {
        return mFrameOfReference;
    }

    @Override
    public String toString() {
        return mCoordinate4D + "@" + mFrameOfReference;
    }
}
