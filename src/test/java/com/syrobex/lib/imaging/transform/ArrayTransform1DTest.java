package com.syrobex.lib.imaging.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArrayTransform1DTest {

    /** The constructor accepts a single value, which maps from and to index 0. */
    @Test
    void transformsWithASingleValue() throws Exception {
        // A one-element array is the smallest input; index 0 maps to 5 and 5 back to 0.
        ArrayTransform1D transform = new ArrayTransform1D(new double[] { 5 });

        assertEquals(5, transform.transform(0), 1e-9);
        assertEquals(0, transform.inverseTransform(5), 1e-9);
    }
}
