package com.syrobex.core.metrics.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job to periodically call the {@link InstantMetricProvider#get()} method
 * on registered providers, and pass the retrieved measure to the {@link MetricSummarizerUpdater}.
 * This job will be run by a certain scheduler, and the requirement here is that that auto-scheduled
 * job triggering has to happen outside of this class, so we can't assume that objects of this type
 * will always start triggering when provided.
 */
public class MetricSummarizerUpdaterJob<S> implements Job {

    /**
     * Both collaborators are resolved per measure type inside the metric's private module.
     */
    private final InstantMetricProvider<S> mInstantMetricProvider;
    private final MetricSummarizerUpdater<S> mMetricSummarizerUpdater;

    @Inject
    MetricSummarizerUpdaterJob(InstantMetricProvider<S> instantMetricProvider, MetricSummarizerUpdater<S> metricSummarizerUpdater) {
        mInstantMetricProvider = Preconditions.checkNotNull(instantMetricProvider);
        mMetricSummarizerUpdater = Preconditions.checkNotNull(metricSummarizerUpdater);
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        S metricProviderValue;
        try {
            metricProviderValue = mInstantMetricProvider.get();
        } catch (InstantMetricProviderException e) {
            // A failed sample is reported to Quartz and the summarizer is left unchanged for that
            // run.
            throw new JobExecutionException(e);
        }
        mMetricSummarizerUpdater.update(metricProviderValue);
    }
}
