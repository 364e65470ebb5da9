package com.syrobex.common.utilities.lib;

import com.google.inject.Inject;

import io.netty.channel.ChannelHandlerContext;

/**
 * Gives every message received on a channel the channel's id, so the messages of one channel are
 * handled in the order they arrived while those of other channels are handled beside them.
 */
public class ChannelMessageReceivedIdGenerator implements MessageReceivedIdGenerator<Object> {

    @Inject
    public ChannelMessageReceivedIdGenerator() {
    }

    @Override
    public Object generateId(final ChannelHandlerContext context, final Object message) {
        // The message is not used. All messages of one channel get equal ids.
        return context.channel().id();
    }
}
