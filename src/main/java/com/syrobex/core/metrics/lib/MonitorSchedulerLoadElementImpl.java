/*
 * Wraps a MonitorMetricElementImpl to add an optional log-printing flag before the chain ends. Its
 * monitoredBy passes straight to the wrapped element, so ending the chain here still runs that
 * element's default and required checks.
 */
package com.syrobex.core.metrics.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import java.lang.annotation.Annotation;

class MonitorSchedulerLoadElementImpl implements MetricHelperBuilder.MonitorSchedulerLoadElement {

    private final MonitorMetricElementImpl mMonitoredElement;

    /**
     * Stays false unless withLogPrinting is called. Repeated calls leave it true.
     */
    private boolean mHasLogPrinting = false;

    MonitorSchedulerLoadElementImpl(final MonitorMetricElementImpl builderData) {
        mMonitoredElement = checkNotNull(builderData);
    }

    @Override
    public MetricHelperBuilderImpl monitoredBy(final Class<? extends Annotation> monitoringScheduler) {
        return mMonitoredElement.monitoredBy(monitoringScheduler);
    }

    @Override
    public MonitorSchedulerLoadElementImpl withLogPrinting() {
        mHasLogPrinting = true;
        return this;
    }

    public MonitorMetricElementImpl getMonitoredElement() {
        return mMonitoredElement;
    }

    public boolean hasLogPrinting() {
        return mHasLogPrinting;
    }

}
