/*
 * Shuts down a Netty EventExecutorGroup gracefully and reports whether it terminated. close()
 * requests shutdown with no quiet period and a one-second limit. It then waits up to that same
 * second on the returned future. Success is judged only by whether the group's termination future
 * is done.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import io.netty.util.concurrent.EventExecutorGroup;

import java.util.concurrent.TimeUnit;

/**
 * Shutdown an {@link EventExecutorGroup}, logging the result.
 */
public class EventExecutorGroupCloserImpl implements EventExecutorGroupCloser {

    /**
     * A zero quiet period means shutdown does not wait for a spell without newly submitted tasks
     * before stopping.
     */
    private static final long QUIET_TIME_MILLIS = 0l;
    private static final long SHUTDOWN_TIMEOUT_MILLIS = 1000l;

    private final EventRecorder mEventRecorder;
    private final EventExecutorGroup mEventExecutorGroup;

    @Inject
    public EventExecutorGroupCloserImpl(@Assisted EventExecutorGroup eventExecutorGroup,
            EventRecorderFactory eventRecorderFactory) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        mEventExecutorGroup = Preconditions.checkNotNull(eventExecutorGroup);
    }

    /**
     * For now, all executions are attempted as graceful shutdowns, using the defined {@link #QUIET_TIME_MILLIS} and
     * {@link #SHUTDOWN_TIMEOUT_MILLIS} timeouts.
     */
    @Override
    public void close() {
        mEventRecorder.tag(InfoGranularity.minutia).info("5fb2e160-4e6d-41cb-973d-a1b71ba91015",
                "Shutting down event executor group {1}", mEventRecorder.newArgument("event executor group", mEventExecutorGroup));
        try {
            // await(long) takes milliseconds, so this wait is also bounded by 1000 ms; its boolean
            // result is ignored because the termination check below decides the outcome.
            mEventExecutorGroup.shutdownGracefully(QUIET_TIME_MILLIS, SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .await(SHUTDOWN_TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers still see the interrupt, while close()
            // goes on to report the outcome.
            Thread.currentThread().interrupt();
        }
        // If the wait was cut short by timeout or interrupt, termination may still be pending, and
        // the warning branch is taken.
        if (mEventExecutorGroup.terminationFuture().isDone()) {
            mEventRecorder.tag(InfoGranularity.minutia).info("b9e0c512-81f7-4187-bfa4-9b47f6a25b6c",
                    "Event execution group {1} successfully shut down",
                    mEventRecorder.newArgument("event executor group", mEventExecutorGroup));
        } else {
            mEventRecorder.warn("8f47acce-7a05-4250-aef5-852089910b0c", "Failed to shut down event execution group {1}",
                    mEventRecorder.newArgument("event executor group", mEventExecutorGroup));
        }
    }
}
