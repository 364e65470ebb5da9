/*
 * Relabels the samples of a Prometheus registry and renders them as exposition text.
 * decorateMetricFamilySamples produces new families whose samples carry extra labels, and its
 * result can be passed straight to dumpAllMetricFamilies. simpleName shortens class names for use
 * as label values.
 */
package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

import io.prometheus.client.Collector;
import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.exporter.common.TextFormat;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Helpers for exposing Prometheus metrics.
 */
public class MetricsHelper {

    @Inject
    public MetricsHelper() {
    }

    /**
     * The samples of the registry, each with the given labels added to its own.
     */
    public List<Collector.MetricFamilySamples> decorateMetricFamilySamples(final CollectorRegistry registry,
            final Map<String, String> labels) {
        final List<Collector.MetricFamilySamples> decorated = new ArrayList<>();
        // Collections.list takes a snapshot of the registry's families at the time of the call.
        for (final Collector.MetricFamilySamples family : Collections.list(registry.metricFamilySamples())) {
            final List<Collector.MetricFamilySamples.Sample> samples = new ArrayList<>();
            for (final Collector.MetricFamilySamples.Sample sample : family.samples) {
                // The label lists are copied before they are extended, so the registry's own
                // samples keep their labels. The extra labels follow the sample's own, in the
                // map's iteration order, and an empty map copies each sample unchanged.
                final List<String> names = new ArrayList<>(sample.labelNames);
                final List<String> values = new ArrayList<>(sample.labelValues);
                for (final Map.Entry<String, String> label : labels.entrySet()) {
                    names.add(label.getKey());
                    values.add(label.getValue());
                }
                samples.add(new Collector.MetricFamilySamples.Sample(sample.name, names, values, sample.value,
                        sample.timestampMs));
            }
            // Name, type and help are kept; only the samples are replaced.
            decorated.add(new Collector.MetricFamilySamples(family.name, family.type, family.help, samples));
        }
        return decorated;
    }

    /**
     * The samples in the Prometheus text exposition format.
     */
    public String dumpAllMetricFamilies(final List<Collector.MetricFamilySamples> samples) {
        final StringWriter writer = new StringWriter();
        try {
            // write004 writes text format version 0.0.4. An IOException, which a StringWriter does
            // not raise, would be rethrown unchecked.
            TextFormat.write004(writer, Collections.enumeration(samples));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }

    /**
     * The last part of a dotted or nested class name, for a metric label.
     */
    public String simpleName(final String name) {
        // The later of the last dot and the last dollar sign marks the cut, so com.x.Outer$Inner
        // gives Inner. A name with neither has both indexes at -1, so the whole name is kept.
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }
}
