package com.syrobex.core.eventrecording.lib;

import com.google.inject.AbstractModule;
import com.syrobex.common.eventrecording.lib.LogEventPolicy;

/**
 * An {@link AbstractModule} that configures the binding of the {@link LogEventPolicy} with the trivial {@link
 * PrintEverythingEventRecorderPolicy} class.
 */
public class PrintEverythingLogEventPolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        // Every injected LogEventPolicy then lets all events through.
        bind(LogEventPolicy.class).to(PrintEverythingEventRecorderPolicy.class);
    }
}
