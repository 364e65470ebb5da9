/*
 * Keeps in-flight proxied requests in a hash map keyed by command UUID, each entry pairing the
 * incoming request event with the channel it was forwarded on. Every read or write of the map
 * happens inside a synchronized method, so netty threads and write listeners can add, look up and
 * purge entries concurrently. The two channel purges loop over a copy of the keys, so entries can
 * be removed during the loop. Lookups return Guava Optional values and never null.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProxyMessageQueueImpl implements ProxyMessageQueue {

    /** Does not need to be sorted */
    private final Map<UUID,ProxyMessageQueueItem> mQueue;

    @Inject
    ProxyMessageQueueImpl() {

        super();
        mQueue = Maps.newHashMap();
    }

    @Override
    public synchronized void addRequest(ServiceInvocationChannelEvent event,
                                        Channel responseChannel) {

        ProxyMessageQueueItemImpl item = new ProxyMessageQueueItemImpl(event, responseChannel);
        // The key comes from the event's request info, so getItem and removeItem only find the
        // entry with that same command UUID.
        mQueue.put(event.getRequestInfo().getCommandUuid(), item);
    }

    @Override
    public synchronized Collection<ProxyMessageQueueItem> clearRequestByChannelContext(ChannelHandlerContext currentContext) {

        List<ProxyMessageQueueItem> result = Lists.newArrayList();
        Channel channel = currentContext.channel();
        // Loops over a snapshot of the keys because entries are removed inside the loop; removing
        // through the live key set's iteration would throw ConcurrentModificationException.
        for (UUID command : Sets.newHashSet(mQueue.keySet())) {
            ProxyMessageQueueItem queueItem = mQueue.get(command);
            // Items forwarded on the closing channel are removed and returned, so the caller can
            // send failure replies to their requesters.
            if (channel.equals(queueItem.getResponseChannel())) {
                result.add(mQueue.remove(command));
            }
            // Items whose request arrived on this channel are dropped but not returned. If both
            // channels match, the earlier remove already took the entry and this remove does
            // nothing.
            if (channel.equals(queueItem.getRequestEvent().getCurrentChannel())) {
                mQueue.remove(command);
            }
        }
        return result;
    }

    @Override
    public synchronized Collection<ProxyMessageQueueItem> clearRequestsByChannel(Channel reponseChannel) {

        List<ProxyMessageQueueItem> result = Lists.newArrayList();
        for (UUID command : Sets.newHashSet(mQueue.keySet())) {
            ProxyMessageQueueItem queueItem = mQueue.get(command);
            if (reponseChannel.equals(queueItem.getResponseChannel())) {
                result.add(mQueue.remove(command));
            }
        }
        return result;
    }

    @Override
    public Optional<ProxyMessageQueueItem> getItem(UUID commandId) {

        return getOrRemoveItem(commandId, false);
    }

    @Override
    public Optional<ProxyMessageQueueItem> removeItem(UUID commandId) {

        return getOrRemoveItem(commandId, true);
    }

    /**
     * Lookup and removal share one synchronized path, so a removal can't interleave with a channel
     * purge. A missing key gives absent rather than null.
     */
    private synchronized Optional<ProxyMessageQueueItem> getOrRemoveItem(UUID commandId, boolean remove) {

        ProxyMessageQueueItem item = remove ? mQueue.remove(commandId) : mQueue.get(commandId);
        return (item != null) ? Optional.of(item) : Optional.<ProxyMessageQueueItem>absent();
    }

    /**
     * Immutable pairing of a request event with its outgoing channel; the constructor rejects a
     * null event or a null channel.
     */
    private static class ProxyMessageQueueItemImpl implements ProxyMessageQueueItem {

        private final Channel mOutgoingChannel;
        private final ServiceInvocationChannelEvent mEvent;

        private ProxyMessageQueueItemImpl(ServiceInvocationChannelEvent event,
                                          Channel outgoingChannel) {

            mEvent = Preconditions.checkNotNull(event);
            mOutgoingChannel = Preconditions.checkNotNull(outgoingChannel);
        }

        @Override
        public ServiceInvocationChannelEvent getRequestEvent() {

            return mEvent;
        }

        @Override
        public Channel getResponseChannel() {

            return mOutgoingChannel;
        }

        @Override
        public Instant getReceptionTime() {

            // Reception time is read from the event, not from the moment the item was queued.
            return mEvent.getReceptionInstant();
        }
    }
}
