/*
 * ExecutorCloser that shuts an ExecutorService down and then blocks for up to the injected
 * timeout, ten seconds in CoreUtilitiesModule, for it to finish. Null executors and executors that
 * are not services are only logged, as in ExecutorCloserAsync. The timeout value and unit come
 * from the module's annotated bindings. The executor and its log name are assisted arguments from
 * the ExecutorCloserFactory.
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
import java.util.concurrent.TimeUnit;

public class ExecutorCloserWithTimeout implements ExecutorCloser {

    private final EventRecorder mEventRecorder;
    private final long mValue;
    private final TimeUnit mUnit;
    private final Executor mExecutor;
    private final String mName;

    @Inject
    ExecutorCloserWithTimeout(@TimeoutValue long timeoutValue, @TimeoutUnit TimeUnit timeoutUnit,
            EventRecorderFactory eventRecorderFactory, @Assisted Executor executor, @Assisted String name) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        // Unlike ChannelGroupCloserWithTimeout, the timeout value is stored without a range check.
        mValue = timeoutValue;
        mUnit = timeoutUnit;
        mExecutor = executor;
        mName = name;
    }

    /** Shuts down the executor service and waits up to the configured timeout for its termination */
    @Override
    public void shutdown() {
        if (mExecutor == null) {
            mEventRecorder.tag(InfoGranularity.minutia).info("614342e0-1aae-4cd3-8a95-c6f311c372e7",
                    "Executor {1} was not initialized. No need to shut it down", name());
        } else if (mExecutor instanceof ExecutorService) {
            shutdownExecutorService((ExecutorService) mExecutor);
        } else {
            mEventRecorder.tag(InfoGranularity.minutia).info("4902050b-464d-4a0b-b9c3-f616479f3bae",
                    "Executor {1} does not need to be shut down", name());
        }
    }

    private void shutdownExecutorService(ExecutorService executor) {
        mEventRecorder.tag(InfoGranularity.minutia).info("022a389c-ed47-4670-84e8-fbbc29b13eb3",
                "Shutting down executor {1}...", name());
        // Shutdown must start before the wait, otherwise awaitTermination would simply run out the
        // full timeout with no shutdown under way.
        executor.shutdown(); // Disable new tasks from being submitted
        try {
            // The boolean result is not kept, so the terminated entry below is recorded whether or
            // not the executor finished within the timeout.
            executor.awaitTermination(mValue, mUnit);
            mEventRecorder.tag(InfoGranularity.minutia).info("0d25a64e-805b-4fc7-afee-690b9efe84d0", "Executor {1} terminated",
                    name());
        } catch (InterruptedException e) {
            // The interrupt flag is set again before logging so code further up the stack still
            // sees it.
            Thread.currentThread().interrupt();
            mEventRecorder.warn("97b4cf42-f361-4f68-a08f-b1a3ec34a7a4", e,
                    "Interrupted while waiting for executor {1} to shut down...", name());
        }
    }

    private NamedValue<String> name() {
        return mEventRecorder.newArgument("executor", mName);
    }
}
