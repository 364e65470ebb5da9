package com.syrobex.core.metrics.lib;

/**
 * Interface to sample a metric at the exact moment the get() method of this interface
 * is called, not at any other point in the past or future.
 *
 * This interface should be implemented by providers of low-level metrics (for
 * example a component that returns the number of bytes written on a disk).
 */
public interface InstantMetricProvider<T> {


    /**
     * When this method is called, the return value
     * holds the measurement that has been sampled at the time in which
     * this method was called.
     */
    T get() throws InstantMetricProviderException;
}
