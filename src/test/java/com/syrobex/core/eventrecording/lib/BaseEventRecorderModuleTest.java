/*
 * Checks that an injector built from the three event recording modules, plus a module of basic
 * bindings, yields a recorder whose info call prints the event to standard error. System.err is
 * swapped for a stream backed by a byte array while the event is recorded and restored afterwards.
 * The captured text must then contain both the narrative and the argument value.
 */
package com.syrobex.core.eventrecording.lib;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.AtlasVersion;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.LocalHost;
import com.syrobex.common.utilities.lib.ProcessId;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class BaseEventRecorderModuleTest {

    @Test
    void recordsAnEventOnStandardError() {
        // Kept so that the finally block can restore standard error even if building the injector
        // or recording throws; without that, later tests would print into this buffer.
        final PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            // The README example: an injector built from the event recording modules records one event.
            Injector injector = Guice.createInjector(new BaseEventRecorderModule(),
                    new EventRecordingToolsModule(), new PrintEverythingLogEventPolicyModule(),
                    new AbstractModule() {
                        @Override
                        protected void configure() {
                            bind(IdGenerator.class);
                            bind(Protobufs.class);
                            bindConstant().annotatedWith(ProcessId.class).to(4242);
                            bindConstant().annotatedWith(LocalHost.class).to("localhost");
                            bind(AtlasVersion.class).annotatedWith(ThisApplication.class)
                                    .toInstance(AtlasVersion.newBuilder().setLabel("1.0").build());
                        }
                    });
            EventRecorder recorder = injector.getInstance(EventRecorderFactory.class)
                    .newEventRecorder(BaseEventRecorderModuleTest.class);
            // The narrative keeps its {1} placeholder as literal text, and the argument value is
            // printed apart from it, which is why the test looks for each one separately.
            recorder.info("0b6f3c1e-8e4a-4d7b-9a43-2d1f0c6a5e11", "Study {1} was stored",
                    recorder.newArgument("accession", "A-1234"));
        } finally {
            System.setErr(err);
        }
        final String logged = out.toString();
        // The captured text is passed as the assertion message so that a failure shows what was
        // printed.
        assertTrue(logged.contains("Study {1} was stored") && logged.contains("A-1234"), logged);
    }
}
