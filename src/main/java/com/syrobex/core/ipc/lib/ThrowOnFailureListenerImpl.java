/*
 * Turns a failed Netty channel operation into a pipeline exception event. When the future
 * completes with a cause, the listener logs a warning naming the channel. It then fires that cause
 * from the pipeline's first handler context. Successful and cancelled futures are ignored.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

class ThrowOnFailureListenerImpl implements ChannelFutureListener {

    private final Channel mChannel;
    private final EventRecorder mEventRecorder;

    @Inject
    ThrowOnFailureListenerImpl(@Assisted Channel channel, EventRecorderFactory eventRecorderFactory) {
        mChannel = checkNotNull(channel);
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        checkState(future.isDone(), "Future is expected to be completed");

        // Cancellation counts as a normal end here, so it is neither logged nor propagated.
        if (future.isSuccess() || future.isCancelled()) {
            return;
        }

        checkState(future.cause() != null, "A completed future can either be cancelled or failed with a cause");

        mEventRecorder.warn("69f8fb49-d5d7-4ea6-868b-1b365d6d7bac", future.cause(),
            "Operation on channel {1} failed. Firing the cause", mEventRecorder
                .newArgument(InfrastructureDomain.address, mChannel));

        // Starting from the first context sends the cause to the handlers after it, in pipeline
        // order.
        mChannel.pipeline().firstContext().fireExceptionCaught(future.cause());
    }
}
