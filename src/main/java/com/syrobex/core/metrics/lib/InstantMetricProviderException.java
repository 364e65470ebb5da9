/*
 * Checked exception thrown by InstantMetricProvider.get(). MetricSummarizerUpdaterJob wraps it in
 * a JobExecutionException, so a failed sample skips that run's update.
 */
package com.syrobex.core.metrics.lib;

public class InstantMetricProviderException extends Exception {
    private static final long serialVersionUID = -4512477121071732227L;

    public InstantMetricProviderException() {
    }

    public InstantMetricProviderException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public InstantMetricProviderException(Throwable ex) {
        super(ex);
    }

    public InstantMetricProviderException(String msg) {
        super(msg);
    }
}
