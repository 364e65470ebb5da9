/*
 * Collects monitoring requests and turns them into a MetricHelperImpl. Custom metric elements are
 * registered as soon as they are requested and are then filled in by the caller. Scheduler-load
 * requests get an element preconfigured for load averaging, which is wrapped so the caller only
 * chooses log printing and the monitoring scheduler. build() checks that every element has a
 * monitoring scheduler and groups the load elements by that scheduler.
 */
package com.syrobex.core.metrics.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the MetricHelperBuilder interface.
 */
class MetricHelperBuilderImpl implements MetricHelperBuilder {

    private final List<MonitorMetricElementImpl> mMonitoredMetricElements;
    private final List<MonitorSchedulerLoadElementImpl> mMonitoredSchedulerLoadElements;

    MetricHelperBuilderImpl() {
        mMonitoredMetricElements = Lists.newArrayList();
        mMonitoredSchedulerLoadElements = Lists.newArrayList();
    }

    @Override
    public MonitorSchedulerLoadElementImpl monitorSchedulerLoad(Class<? extends Annotation> schedulerToMonitor) {
        // Key for InstantMetricProvider<Long> annotated with the monitored scheduler's annotation.
        // A binding for this key must exist in the injector for the updater job to be created.
        Key<? extends InstantMetricProvider<Long>> instantMetricPrioviderKey = Key.get(new TypeLiteral<InstantMetricProvider<Long>>() {
        }, schedulerToMonitor);
        // Load elements sample a Long every READ_QUEUE_DELAY_SEC seconds into a
        // DefaultLoadAverageCalculator, which is exposed as a LoadAverageProvider under the
        // monitored scheduler's annotation.
        MonitorMetricElementImpl builderData = new MonitorMetricElementImpl(this)
                .withAnnotation(schedulerToMonitor)
                .withMetricInfo(DefaultLoadAverageCalculator.class, instantMetricPrioviderKey)
                .withUpdatePeriodSec(DefaultLoadAverageCalculator.READ_QUEUE_DELAY_SEC)
                .withProviderClass(LoadAverageProvider.class);

        // The element is tracked only through this wrapper, not in mMonitoredMetricElements, so
        // MetricHelperImpl handles load elements through getMonitoredElement().
        MonitorSchedulerLoadElementImpl schElt = new MonitorSchedulerLoadElementImpl(builderData);
        mMonitoredSchedulerLoadElements.add(schElt);
        return schElt;
    }

    @Override
    public MonitorMetricElementImpl monitorCustomMetric() {
        MonitorMetricElementImpl builderData = new MonitorMetricElementImpl(this);
        // The element is added before the caller configures it, so a chain left without
        // monitoredBy() makes build() fail.
        mMonitoredMetricElements.add(builderData);
        return builderData;
    }

    @Override
    public MetricHelperImpl build() {
        // At least one element of either kind is required.
        Preconditions.checkState(!mMonitoredMetricElements.isEmpty() || !mMonitoredSchedulerLoadElements.isEmpty(), "Trying to create an empty MetricHelper");

        for (MonitorMetricElementImpl elt : mMonitoredMetricElements) {
            Preconditions.checkState(elt.getMonitoringScheduler() != null, "The 'monitoredBy()' method was not called on " + elt.getAnnotation());
        }

        for (MonitorSchedulerLoadElementImpl elt : mMonitoredSchedulerLoadElements) {
            Preconditions.checkState(elt.getMonitoredElement().getMonitoringScheduler() != null,
                    "The 'monitoredBy()' method was not called on " + elt.getMonitoredElement().getAnnotation());
        }

        // Groups load elements by the scheduler that runs their jobs. For example, elements x and
        // y monitored by @A and z monitored by @B give {A: [x, y], B: [z]}, which MetricHelperImpl
        // uses for the printer jobs and getLoadAverageProvider().
        Map<Class<? extends Annotation>, List<MonitorSchedulerLoadElementImpl>> monitoringSchedulerToSchedulers = Maps.newHashMap();
        for (MonitorSchedulerLoadElementImpl loadMetricData : mMonitoredSchedulerLoadElements) {

            List<MonitorSchedulerLoadElementImpl> metricDataList = monitoringSchedulerToSchedulers.get(loadMetricData.getMonitoredElement().getMonitoringScheduler());
            if (metricDataList == null) {
                metricDataList = Lists.newArrayList();
                monitoringSchedulerToSchedulers.put(loadMetricData.getMonitoredElement().getMonitoringScheduler(), metricDataList);
            }
            metricDataList.add(loadMetricData);
        }

        return new MetricHelperImpl(mMonitoredMetricElements, mMonitoredSchedulerLoadElements, monitoringSchedulerToSchedulers);
    }
}
