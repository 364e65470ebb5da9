/*
 * Formats each logback event as a YAML document preceded by a separator, and adds the size of the
 * output to a Prometheus counter labelled by severity.
 */
package com.syrobex.core.eventrecording.lib;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

import com.google.inject.Inject;

import io.prometheus.client.Counter;

import org.yaml.snakeyaml.Yaml;

public class RecordedEventLayout extends LayoutBase<ILoggingEvent> {
    private static final Counter TOTAL_LOG_EVENT_BYTES
        = Counter.build().name("ims_atlas_log_event_bytes_total")
        .help("amount of bytes produced for all log events handled by the event recorder")
        .labelNames("severity")
        .register();
    /**
     * Starting every event with this marker makes the appended events in a file form one
     * multi-document YAML stream.
     */
    private static final String DOCUMENT_DELIMITER = "---\n";

    private final Yaml mYaml;

    @Inject
    RecordedEventLayout(final Yaml yaml) {
        this.mYaml = yaml;
    }

    @Override
    public String doLayout(final ILoggingEvent event) {
        final StringBuilder sb = new StringBuilder();
        sb.append(DOCUMENT_DELIMITER).append(mYaml.dump(event));
        final String layout = sb.toString();
        // getBytes uses the platform default charset, so the counted bytes depend on it; debug,
        // trace and any other levels fall under the label other.
        TOTAL_LOG_EVENT_BYTES.labels(logbackLevelToSeverity(event.getLevel())).inc(layout.getBytes().length);
        return layout;
    }

    private static String logbackLevelToSeverity(final Level logLevel) {
        switch (logLevel.toInt()) {
        case Level.INFO_INT:
            return "info";
        case Level.WARN_INT:
            return "warn";
        case Level.ERROR_INT:
            return "error";
        default:
            return "other";
        }
    }
}
