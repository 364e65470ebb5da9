/*
 * ExecutorCloser that only asks an executor to stop, without waiting. shutdown() sorts the
 * executor into three cases: null, an ExecutorService, or a plain Executor. Only the
 * ExecutorService is acted on; the other cases are just logged. The name given at creation labels
 * every log entry.
 */
package com.syrobex.core.utilities.lib;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.NamedValue;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ExecutorCloserAsync implements ExecutorCloser {

    private final EventRecorder mEventRecorder;
    private final Executor mExecutor;
    private final String mName;

    @Inject
    ExecutorCloserAsync(EventRecorderFactory eventRecorderFactory, @Assisted Executor executor, @Assisted String name) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(this.getClass());
        mExecutor = executor;
        mName = name;
    }

    /** Requests the shutdown of the executor service without waiting for its termination */
    @Override
    public void shutdown() {
        // The constructor does not check for null, so an executor that was never created ends up
        // here with an info entry.
        if (mExecutor == null) {
            mEventRecorder.tag(InfoGranularity.minutia).info("26b567af-0d3d-4a03-b6a2-fe65e199682b",
                    "Executor {1} was not initialized. No need to shut it down", name());
        } else if (mExecutor instanceof ExecutorService) {
            shutdownExecutorService((ExecutorService) mExecutor);
        } else {
            mEventRecorder.tag(InfoGranularity.minutia).info("91e30a85-2bb7-4af5-889a-b54477198bd3",
                    "Executor {1} does not need to be shut down", name());
        }
    }

    private void shutdownExecutorService(ExecutorService executor) {
        mEventRecorder.tag(InfoGranularity.minutia).info("ed3e6402-8f2f-42a1-b14c-1e7177f34baa",
                "Shutting down executor {1}...", name());
        // shutdown() returns at once while already submitted tasks keep running; a repeated call
        // has no further effect.
        executor.shutdown(); // Disable new tasks from being submitted
    }

    /**
     * Wraps the name as the executor argument filling {1} in the log messages.
     */
    private NamedValue<String> name() {
        return mEventRecorder.newArgument("executor", mName);
    }
}
