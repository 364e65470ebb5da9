package com.syrobex.core.metrics.lib;

/**
 * Read side of a metric, distinct from the write-only updater.
 */
public interface MetricProvider {


    /**
     * Returns a string representation of the MetricProvider's data at this moment.
     */
    public String dump();
}
