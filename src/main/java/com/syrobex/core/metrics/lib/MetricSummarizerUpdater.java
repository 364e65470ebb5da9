package com.syrobex.core.metrics.lib;

/**
 * Metric Summarizer with the ability to receive new metric values.
 * It has the ability to update itself accordingly, but has no
 * obligation or requirement to expose that internal info, it's just a write sink.
 *
 * See {@link #update(Object)}
 */
public interface MetricSummarizerUpdater<T> {


    /**
     * A Metric Provider, given its internal state and the passed in metric value,
     * has the information to update itself. A usable interface that gives access to that
     * information must be implemented by derived objects.
     */
    void update(T currentValue);
}
