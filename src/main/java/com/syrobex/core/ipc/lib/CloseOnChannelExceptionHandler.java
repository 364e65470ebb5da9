package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

/**
 * A channel handler that logs the exception and closes the channel if the callback to exceptionCaught is invoked.
 *
 */
public class CloseOnChannelExceptionHandler extends ChannelHandlerAdapter {

    private final ChannelExceptionLogger mLogger;

    @Inject
    CloseOnChannelExceptionHandler(final ChannelExceptionLogger logger) {
        mLogger = checkNotNull(logger);
    }

    /**
     * Closing the channel here stops the exception from travelling further down the pipeline,
     * since it is not passed on.
     */
    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable t) {
        mLogger.log(ctx.channel(), t);
        ctx.channel().close();
    }
}
