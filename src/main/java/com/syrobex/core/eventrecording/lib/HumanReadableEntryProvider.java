/*
 * Builds a new SnakeYAML instance on each request, pairing a HumanReadableRepresenter over the
 * injected MDC with dump options that set the output width to 80 characters.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class HumanReadableEntryProvider implements Provider<Yaml> {

    private static final int OUTPUT_WIDTH_CHARS = 80;

    private final EventRecordingMdc mMdc;

    @Inject
    HumanReadableEntryProvider(final EventRecordingMdc mdc) {
        mMdc = mdc;
    }

    @Override
    public Yaml get() {
        final DumperOptions dumperOptions = new DumperOptions();
        // The width is the preferred line length used when folding long scalars, not a hard limit.
        dumperOptions.setWidth(OUTPUT_WIDTH_CHARS);
        return new Yaml(new HumanReadableRepresenter(mMdc), dumperOptions);
    }
}
