package com.syrobex.core.metrics.lib;

import com.google.inject.Key;

import java.lang.annotation.Annotation;

/**
 * The MetricHelperBuilder is the only way to generate a valid MetricHelper object. This avoids illegal state to be
 * added to a MetricHelper.
 */
public interface MetricHelperBuilder {

    /**
     * Registers a load-average metric for the given scheduler annotation, with preset calculator,
     * period and provider type.
     */
    MonitorSchedulerLoadElement monitorSchedulerLoad(Class<? extends Annotation> schedulerToMonitor);

    /**
     * Starts a custom metric; monitoredBy must be called before build, which otherwise fails.
     */
    MonitorMetricElement monitorCustomMetric();

    MetricHelper build();

    interface MonitorMetricElement {
        MonitorMetricElement withAnnotation(Class<? extends Annotation> annotation);

        MonitorMetricElement withProviderClass(Class<?> providerClass);

        <T> MonitorMetricElement withMetricInfo(Class<? extends MetricSummarizerUpdater<T>> metricSummarizerClass,
                                                Key<? extends InstantMetricProvider<T>> instantMetricProviderKey);

        /**
         * Period in seconds between samples, passed to a repeat-forever trigger.
         */
        MonitorMetricElement withUpdatePeriodSec(int updatePeriodSec);

        //Returns the parent builder
        MetricHelperBuilder monitoredBy(Class<? extends Annotation> monitoringScheduler);
    }

    interface MonitorSchedulerLoadElement {
        //Returns the same object
        MonitorSchedulerLoadElement withLogPrinting();

        //Returns the parent builder
        MetricHelperBuilder monitoredBy(Class<? extends Annotation> monitoringScheduler);

    }
}
