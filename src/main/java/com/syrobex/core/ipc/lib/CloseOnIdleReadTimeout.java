/*
 * Closes a channel when a reader-idle event reaches it, after recording a warning. Other idle
 * states and other user events pass through untouched.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * Intercepts {@link IdleStateEvent} and closes the channel when no data has been read for the idle period
 */
public class CloseOnIdleReadTimeout extends ChannelDuplexHandler {
    private final EventRecorder mEventRecorder;

    @Inject
    CloseOnIdleReadTimeout(EventRecorderFactory recorderFactory) {
        mEventRecorder = recorderFactory.newEventRecorder(getClass());

    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only READER_IDLE closes the channel; writer-idle and all-idle events, and any user event
        // that is not an idle event, go straight to the super call.
        if (evt instanceof IdleStateEvent && IdleState.READER_IDLE.equals(((IdleStateEvent) evt).state())) {
            mEventRecorder.warn(
                "c79421b8-b599-488a-838d-2bd2742b2cb1",
                "Detected read inactivity on channel {1}. Channel will be closed",
                mEventRecorder.newArgument("channel", ctx.channel()));
            ctx.channel().close();
        }
        // The event is still forwarded after the close, so later handlers in the pipeline also
        // receive it.
        super.userEventTriggered(ctx, evt);
    }
}
