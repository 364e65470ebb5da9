/*
 * Uncaught exception handler that records a warning naming the dead thread and the exception
 * class, with the throwable attached. It is reached through the DefaultUncaughtExceptionHandler
 * binding.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

/**
 * For now, the simplest thing we can do when we realize a thread has died on failure: report it as a warning.
 */
class DefaultUncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {

    private final EventRecorder mEventRecorder;

    @Inject
    DefaultUncaughtExceptionHandlerImpl(EventRecorderFactory eventRecorderFactory) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // When invoked on the failed thread itself, this check throws IllegalStateException and
        // nothing is recorded; the report has to come from a different thread.
        Preconditions.checkState(t != Thread.currentThread(),
                "Since the event recorder could have cleaned up the execution context of %s, "
                        + "the thread reporting this failure should be another one",
                t.getName());

        mEventRecorder.warn("6079fa49-b4f7-4e30-8894-294dd288d65a", e,
                "Thread {1} died due to an uncaught exception of type {2}",
                mEventRecorder.newArgument(InfrastructureDomain.threadName, t.getName()),
                mEventRecorder.newArgument(InfrastructureDomain.className, e.getClass().getName()));
    }

}
