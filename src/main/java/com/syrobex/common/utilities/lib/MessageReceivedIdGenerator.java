package com.syrobex.common.utilities.lib;

import io.netty.channel.ChannelHandlerContext;

/**
 * Gives each message received on a channel the id of the queue it is handled in; messages with
 * the same id are handled in order.
 */
public interface MessageReceivedIdGenerator<T> {

    /**
     * Return the same id for all messages that must stay in order.
     */
    Object generateId(ChannelHandlerContext context, T message);
}
