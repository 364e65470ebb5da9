package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.time.Instant;
import java.util.Collection;
import java.util.UUID;

/**
 * Basic queuing utilities for handling messages in the proxy service.
 * <p>
 * messages are not sorted (sort most recent in via {@link ProxyMessageQueueItem#getReceptionTime()})
 */
public interface ProxyMessageQueue {

    /**
     * Adds a new request to the queue, keyed by its command UUID.
     *
     * @param receivedEvent the event that prompted the request
     * @param responseChannel the channel the request is forwarded on
     */
    void addRequest(ServiceInvocationChannelEvent receivedEvent,
                    Channel responseChannel);

    /**
     * Removes all queue items associated with the channel associated with the context.
     *
     * @param currentContext the channel context whose channel is being used
     * @return the queued requests forwarded on the channel or an empty collection
     */
    Collection<ProxyMessageQueueItem> clearRequestByChannelContext(ChannelHandlerContext currentContext);

    /**
     * Removes all queue items forwarded on the channel.
     *
     * @param reponseChannel the channel being used
     * @return the requests associated with the channel or an empty collection
     */
    Collection<ProxyMessageQueueItem> clearRequestsByChannel(Channel reponseChannel);

    /**
     * Gets a queued request by ID
     *
     * @param commandId the command UUID to find
     * @return the queued request or an absent value.
     */
    Optional<ProxyMessageQueueItem> getItem(UUID commandId);

    /**
     * Gets a queued request by ID and removes it from the queue.
     *
     * @param commandId the command UUID to find
     * @return the queued request or an absent value.
     */
    Optional<ProxyMessageQueueItem> removeItem(UUID commandId);

    /**
     * View of a queued request.
     */
    interface ProxyMessageQueueItem {

        /**
         * The request event that was forwarded; its current channel is where the reply goes back
         * to.
         */
        ServiceInvocationChannelEvent getRequestEvent();
        /**
         * The channel the request was forwarded on, not the one it arrived on.
         */
        Channel getResponseChannel();
        /**
         * Taken from the request event, so it reflects when the request arrived, not when it was
         * queued.
         */
        Instant getReceptionTime();
    }
}
