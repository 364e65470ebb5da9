/*
 * Checks that an image grid maps pixel positions to patient coordinates and back, and scales its
 * row and column vectors by the image size.
 */
package com.syrobex.lib.imaging.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class ImageGridTest {

    private static void assertCoordinate(double x, double y, double z, Coordinate4D actual) {
        assertEquals(x, actual.getX(), 1e-9);
        assertEquals(y, actual.getY(), 1e-9);
        assertEquals(z, actual.getZ(), 1e-9);
    }

    @Test
    void mapsPixelsToPatientSpaceAndBack() {
        // The origin is 10, 20, 30, with 0.5 steps along x for the row vector and along y for the
        // column vector.
        ImageGrid grid = new ImageGrid(FrameOfReference.getInstance("1.2.3"), new ImageId(0), 512, 256,
            new Coordinate4D(10, 20, 30), new Coordinate4D(0.5, 0, 0), new Coordinate4D(0, 0.5, 0), true, true, true);

        // The first pixel coordinate runs along the row vector, the second along the column vector.
        assertCoordinate(12, 21, 30, grid.transformPointToWorld(4, 2));
        Point2D back = grid.transformPointToSlice(new Coordinate4D(12, 21, 30));
        assertEquals(4, back.getX(), 1e-9);
        assertEquals(2, back.getY(), 1e-9);
        // The row vector spans 512 pixels of 0.5, giving 256, and the column vector spans 256
        // pixels of 0.5, giving 128.
        assertCoordinate(256, 0, 0, grid.getImageRowVector());
        assertCoordinate(0, 128, 0, grid.getImageColumnVector());
    }
}
