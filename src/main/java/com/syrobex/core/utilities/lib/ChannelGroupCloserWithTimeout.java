/*
 * Closes one channel group and waits a bounded time for the close to finish, logging before and
 * after. Guice builds it through ChannelGroupCloserFactory. The timeout value and unit come from
 * annotated bindings, which are ten seconds in CoreUtilitiesModule. The channel group is the
 * assisted argument supplied at creation.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.ipc.lib.AnnotatedChannelGroup;

import java.util.concurrent.TimeUnit;

public class ChannelGroupCloserWithTimeout implements ChannelGroupCloser {

    private final EventRecorder mEventRecorder;
    private final AnnotatedChannelGroup mChannelGroup;
    private final long mTimeoutValue;
    private final TimeUnit mTimeoutUnit;

    @Inject
    public ChannelGroupCloserWithTimeout(
            @TimeoutValue long timeoutValue,
            @TimeoutUnit TimeUnit timeoutUnit,
            EventRecorderFactory eventRecorderFactory,
            @Assisted AnnotatedChannelGroup channelGroup) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        // A zero or negative timeout is rejected here, so construction fails with
        // IllegalArgumentException and close() never runs with it.
        Preconditions.checkArgument(timeoutValue > 0);
        mTimeoutValue = timeoutValue;
        mTimeoutUnit = Preconditions.checkNotNull(timeoutUnit);
        mChannelGroup = Preconditions.checkNotNull(channelGroup);
    }

    @Override
    public void close() {
        mEventRecorder.tag(InfoGranularity.minutia).info("34fbe9a9-54af-4379-b54d-34f166e457dc",
                "Closing channel group {1}", mEventRecorder.newArgument("channel group", mChannelGroup));

        try {
            // await returns false when the timeout passes before the close finishes; close()
            // neither retries nor throws in that case, it only records completed as false.
            boolean completed = mChannelGroup.close().await(mTimeoutValue, mTimeoutUnit);
            mEventRecorder.tag(InfoGranularity.minutia).info("579d27d0-4d02-4a48-a925-6b2844f06dfe",
                    "Channel group {1} closed: {2}", mEventRecorder.newArgument("channel group", mChannelGroup),
                    mEventRecorder.newArgument("completed", completed));
        } catch (InterruptedException e) {
            // An interrupt during the wait ends close() with a warning carrying the exception;
            // nothing is rethrown to the caller.
            mEventRecorder.warn("d004bd8a-18be-48b6-b780-7e9e33e78175", e, "Failed to close channel group {1}",
                    mEventRecorder.newArgument("channel group", mChannelGroup));
        }
    }

}
